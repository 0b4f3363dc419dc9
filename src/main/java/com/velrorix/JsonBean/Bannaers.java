/*
 * Carries one banner as strings: title, image, a link with its isurl flag, a story id with
 * isselfstory and relation, and a type. Only id is public. The rest are read through getters and
 * have no setters.
 */
package com.velrorix.JsonBean;

/**
 * One banner of /api/v2/home/banner.
 */
public class Bannaers {
    /**
     * Public and without a getter, unlike every other field here.
     */
    public String id;
    private String banner_title;
    private String banner_portrait;
    private String url;
    private String isurl;
    private String storyid;
    private String isselfstory;
    private String relation;
    private String type;

    public String getBanner_title() {
        return banner_title;
    }

    public String getBanner_portrait() {
        return banner_portrait;
    }

    public String getUrl() {
        return url;
    }

    public String getIsurl() {
        return isurl;
    }

    public String getStoryid() {
        return storyid;
    }

    public String getIsselfstory() {
        return isselfstory;
    }

    public String getRelation() {
        return relation;
    }

    public String getType() {
        return type;
    }
}
