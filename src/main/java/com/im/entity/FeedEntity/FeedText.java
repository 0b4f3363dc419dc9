/*
 * Holds one feed post with its author, role and attached comments, and toggles its own like state
 * and count in place.
 */
package com.im.entity.FeedEntity;

import android.text.TextUtils;

import java.util.List;

public class FeedText {
    public int id;

    public int praiseNum;
    public String isPraise = "0";
    public String content;
    public int textNum;
    public String updated;
    public String isDelete;

    public int uid;
    public String nick;
    public String avatar;

    public String roleName;
    public String roleId;
    public String roleAvatar;

    public List<FeedComment> text;

    public FeedText(int id, String content) {
        this.id = id;
        this.content = content;
    }

    public void changePraise() {
        // Any value other than "0", null included, is treated as liked and undone; the count never
        // drops below 0.
        if (TextUtils.equals(isPraise, "0")) {
            //没有点赞
            isPraise = "1";
            praiseNum++;
        } else {
            isPraise = "0";
            praiseNum--;
            if (praiseNum < 0) {
                praiseNum = 0;
            }
        }
    }
}
