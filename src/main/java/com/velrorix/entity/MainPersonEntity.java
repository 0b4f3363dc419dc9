/*
 * Plain holder for one main role of a story: id, title, intro and num, all strings passed through
 * accessors unchanged.
 */
package com.velrorix.entity;

/**
 * A main role of a story (/GetStoryRoles).
 */
public class MainPersonEntity {
    private String id;
    private String title;
    private String intro;
    /**
     * Held as text, not a number, so any arithmetic needs the caller to parse it and handle null
     * or non-numeric text.
     */
    private String num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
