/*
 * Carries one family search hit as plain strings, with getters and setters for everything except
 * intro, which can only be set.
 */
package com.velrorix.DB.entity;

/**
 * 家族搜索结果的一项（/SearchFamily）：id、名称、头像、简介、是否已是成员（"1"）
 */
public class FamilyListEntity {
    private String id;
    private String name;
    private String portrait;
    private String intro;
    /**
     * Kept as a String and not a boolean. getIsMember returns it unchanged, so a caller must
     * compare it with "1" itself, and null or any other text means not a member.
     */
    private String isMember;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIsMember() {
        return isMember;
    }

    public void setIsMember(String isMember) {
        this.isMember = isMember;
    }
}
