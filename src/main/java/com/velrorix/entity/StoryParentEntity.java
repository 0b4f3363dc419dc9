/*
 * Plain holder for a story's outline. The two ids are boxed Integers, and everything else, counts
 * and times included, is kept as text. Fields are set one by one, and only some have getters.
 */
package com.velrorix.entity;

/**
 * A story's outline as read from /GetStoryInfo and the story lists.
 */
public class StoryParentEntity {
    /**
     * Integer, not int, so an id that was never set stays null rather than 0.
     */
    private Integer id;
    /**
     * Kept apart from id. The class never copies one into the other.
     */
    private Integer storyId;
    private String title;
    private String intro;
    private String rule;
    private String portrait;
    private String storyimg;
    private String catetory;
    /**
     * Counts such as praisenum and applynums are strings. A caller doing arithmetic must parse
     * them and handle null or non-numeric text.
     */
    private String praisenum;
    /**
     * Stored as raw text. The class does not turn it into a boolean.
     */
    private String ispraisedByUser;
    private String applynums;
    private String relation;
    /**
     * The time is kept as the text received. No parsing or time zone handling happens here.
     */
    private String createtime;
    private String creatorid;
    private String creatorname;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setStoryId(Integer storyId) {
        this.storyId = storyId;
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

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setStoryimg(String storyimg) {
        this.storyimg = storyimg;
    }

    public String getCatetory() {
        return catetory;
    }

    public void setCatetory(String catetory) {
        this.catetory = catetory;
    }

    public String getPraisenum() {
        return praisenum;
    }

    public void setPraisenum(String praisenum) {
        this.praisenum = praisenum;
    }

    public void setIspraisedByUser(String ispraisedByUser) {
        this.ispraisedByUser = ispraisedByUser;
    }

    public String getApplynums() {
        return applynums;
    }

    public void setApplynums(String applynums) {
        this.applynums = applynums;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(String creatorid) {
        this.creatorid = creatorid;
    }

    public void setCreatorname(String creatorname) {
        this.creatorname = creatorname;
    }
}
