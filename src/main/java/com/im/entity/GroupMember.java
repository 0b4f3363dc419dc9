/*
 * Group member entry that feeds its own nick into NameEntity, so members can be indexed and sorted
 * by the pinyin of their nicknames.
 */
package com.im.entity;

import android.text.TextUtils;

public class GroupMember extends NameEntity {
    private String uid;
    private String nick;
    private String avatar;
    private String roletype;

    @Override
    public String getNick() {
        return nick;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String id) {
        uid = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean hasRole() {
        // Any non-empty roletype counts as having a role; null and "" do not.
        return !TextUtils.isEmpty(roletype);
    }
}
