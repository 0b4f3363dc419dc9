/*
 * Read-only holder of one user's settings in one story: the role taken, the name and gender used
 * there, and free-text traits for that role. Every field is a String with only a getter.
 */
package com.velrorix.JsonBean;

/**
 * A user's role settings in a story (/GetStoryPersonInfo): the role (skin) taken, the name used there and
 * the traits written for it.
 */
public class Personinfo {
    /**
     * Nothing here parses or checks these values; empty or missing ones reach callers as stored.
     */
    private String roleid;
    private String roletitle;
    private String gender;
    private String property;
    private String character;
    private String appearance;
    private String portrait;
    private String favourite;
    private String other;
    private String nickname;

    public String getRoleid() {
        return roleid;
    }

    public String getRoletitle() {
        return roletitle;
    }

    public String getGender() {
        return gender;
    }

    public String getProperty() {
        return property;
    }

    public String getCharacter() {
        return character;
    }

    public String getAppearance() {
        return appearance;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getFavourite() {
        return favourite;
    }

    public String getOther() {
        return other;
    }

    public String getNickname() {
        return nickname;
    }
}
