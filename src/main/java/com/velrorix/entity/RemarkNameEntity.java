/*
 * Pairs a user id with the nickname the current user gave that user, both kept as plain strings.
 */
package com.velrorix.entity;

/**
 * The remark name the user gave another user.
 */
public class RemarkNameEntity {
    private String userid;
    private String nickname;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
