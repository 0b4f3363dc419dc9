/*
 * Holds the full record of one story: descriptive text, creator, counts, the current user's praise
 * and collect state, read permission, and the lists of scenes, roles and groups. Setters exist
 * only for that user-dependent state, so it can change locally after an action without fetching
 * the story again.
 */
package com.velrorix.JsonBean;

import com.velrorix.entity.MainPersonEntity;

import java.util.List;

/**
 * Reply of /GetStoryInfo: result "1" and the story with its scenes, roles and groups.
 */
public class StoryDetailsBean {
    /**
     * result is the reply code; every other field describes the story, all as Strings, so counts
     * and times need parsing before arithmetic.
     */
    private String result;
    private String id;
    private String title;
    private String intro;
    private String rule;
    private String category;
    private String storyimg;
    private String portrait;
    private String creatorid;
    private String creatorname;
    private String createtime;
    private String updatetime;
    private String wordcount;
    private String praisenum;
    private String ispraisedbyuser;
    private String isCollectedByUser;
    private String readautority;
    private String relation;
    private String copyright;
    /**
     * Scenes and roles are two separate lists of the same entity type, so a scene and a role are
     * told apart only by which list holds them.
     */
    private List<MainPersonEntity> scenes;
    private List<MainPersonEntity> roles;
    private List<GroupsEntity> groups;

    public String getResult() {
        return result;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getRule() {
        return rule;
    }

    public String getCategory() {
        return category;
    }

    public String getStoryimg() {
        return storyimg;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getCreatorid() {
        return creatorid;
    }

    public String getCreatorname() {
        return creatorname;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getWordcount() {
        return wordcount;
    }

    public String getPraisenum() {
        return praisenum;
    }

    /**
     * Update together with setIspraisedbyuser so the stored count matches the stored flag; nothing
     * here ties the two.
     */
    public void setPraisenum(String praisenum) {
        this.praisenum = praisenum;
    }

    public String getIspraisedbyuser() {
        return ispraisedbyuser;
    }

    public void setIspraisedbyuser(String ispraisedbyuser) {
        this.ispraisedbyuser = ispraisedbyuser;
    }

    public String getIsCollectedByUser() {
        return isCollectedByUser;
    }

    public void setIsCollectedByUser(String isCollectedByUser) {
        this.isCollectedByUser = isCollectedByUser;
    }

    /**
     * "0" or empty: reading is closed.
     */
    public String getReadautority() {
        // Returned raw with no check, so each caller applies the "0"-or-empty rule itself.
        return readautority;
    }

    public void setReadautority(String readautority) {
        this.readautority = readautority;
    }

    public String getRelation() {
        return relation;
    }

    public String getCopyright() {
        return copyright;
    }

    public List<MainPersonEntity> getScenes() {
        return scenes;
    }

    public List<MainPersonEntity> getRoles() {
        return roles;
    }

    public List<GroupsEntity> getGroups() {
        return groups;
    }

    /**
     * A group of the story; isplay is the only field that sets a review group apart from the
     * others.
     */
    public static class GroupsEntity {
        private String groupid;
        private String title;
        private String isplay;

        public String getGroupid() {
            return groupid;
        }

        public String getTitle() {
            return title;
        }

        /**
         * "0" marks the review (审核) group.
         */
        public String getIsplay() {
            return isplay;
        }
    }
}
