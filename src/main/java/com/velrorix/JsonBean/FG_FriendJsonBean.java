/*
 * Holds one friend's id, real name, mark name, portrait and gender as strings. Gender can be set
 * but has no getter here.
 */
package com.velrorix.JsonBean;

/**
 * A friend inside a friend group.
 */
public class FG_FriendJsonBean {
    private String userid;
    private String realname;
    /**
     * Sits beside realname. Neither getter falls back to the other, so choosing which name to show
     * is the caller's task.
     */
    private String markname;
    private String portrait;
    private String gender;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getMarkname() {
        return markname;
    }

    public void setMarkname(String markname) {
        this.markname = markname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
