/*
 * Wraps a result code and one DetatilsEntity. The entity holds the story's text, author, image and
 * comment group, plus the counters tied to the reader: the praise count and whether this user
 * praised or collected it. Only praisenum, ispraisedbyuser and isCollectedByUser have setters, and
 * every other field stays as it was filled.
 */
package com.velrorix.JsonBean;

import java.io.Serializable;

/**
 * Reply with the details of a self-story (自戏).
 */
public class BookDetailResult {
    private String result;
    private DetatilsEntity detatils;

    public String getResult() {
        return result;
    }

    public DetatilsEntity getDetatils() {
        return detatils;
    }

    /**
     * Handed to the editor (ModifyMyStoryActivity) as the extra "hisbook_entity".
     */
    public static class DetatilsEntity implements Serializable {
        /**
         * Every field is a String, so the object's state serializes as plain text when passed as
         * an Intent extra.
         */
        private String id;
        private String title;
        private String content;
        private String createtime;
        private String creatorid;
        private String creatorname;
        private String portrait;
        private String storyimg;
        private String commentgroupid;
        /**
         * A count held as text. setPraisenum stores whatever string it gets, so any arithmetic
         * happens in the caller, e.g. parsing "4" and writing back "5".
         */
        private String praisenum;
        /**
         * A flag held as text. The values it and isCollectedByUser take are not checked here.
         */
        private String ispraisedbyuser;
        private String isCollectedByUser;
        private String wordcount;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getCreatorid() {
            return creatorid;
        }

        public String getCreatorname() {
            return creatorname;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getStoryimg() {
            return storyimg;
        }

        public String getCommentgroupid() {
            return commentgroupid;
        }

        public String getPraisenum() {
            return praisenum;
        }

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

        public String getWordcount() {
            return wordcount;
        }
    }
}
