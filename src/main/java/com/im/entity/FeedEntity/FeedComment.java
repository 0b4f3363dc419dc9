/*
 * Holds one comment on a feed post, with its author, role and reply-target fields, and toggles its
 * own like state and count in place.
 */
package com.im.entity.FeedEntity;

import android.text.TextUtils;

public class FeedComment {
    public int id;
    public String content;
    public int praiseNum;
    public String updated;
    public String isPraise = "0"; //是否已经赞过
    public String isExcellent; //评论是否是精华
    public String isDelete; //是否为删除

    /**
     * 改变精华状态
     */
    public String changeExcellent;


    public int uid;
    public String nick;
    public String avatar;

    //角色
    public String roleName;
    public String roleId;
    public String roleAvatar;

    //回复人
    public String toNick;
    public String toRolename;

    /**
     * 改变点赞情况
     */
    public void changePraise() {
        // Any isPraise other than "0", null included, counts as liked and is undone; e.g.
        // praiseNum 0 with isPraise "1" becomes "0" and stays at 0 after clamping.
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
