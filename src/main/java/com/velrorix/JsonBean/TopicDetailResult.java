/*
 * Holds one topic's detail: its comment group id, creator, title, text, images, counts and the
 * portraits of users who commented. Only the praise count and praised flag have setters, so a
 * praise can be shown without reloading. topicimgs is one String rather than a list.
 */
package com.velrorix.JsonBean;

import java.util.List;

/**
 * Reply of /GetTopicDetail: result "1" and the topic, with its comment group and the users who commented.
 */
public class TopicDetailResult {
    private String result;
    private TopicdetailEntity topicdetail;

    public String getResult() {
        return result;
    }

    public TopicdetailEntity getTopicdetail() {
        return topicdetail;
    }

    /**
     * Counts and times are Strings, so callers parse them before any arithmetic.
     */
    public static class TopicdetailEntity {
        private String groupid;
        private String praisenum;
        private String ispraised;
        private String creatorid;
        private String creatorname;
        private String creatorportrait;
        private String creattime;
        private String topictitle;
        private String topiccontent;
        private String topicimgs;
        private String commentnum;
        private List<UserlistEntity> userlist;

        public String getGroupid() {
            return groupid;
        }

        public String getPraisenum() {
            return praisenum;
        }

        /**
         * Change together with setIspraised so count and flag agree; nothing here keeps them in
         * step.
         */
        public void setPraisenum(String praisenum) {
            this.praisenum = praisenum;
        }

        public String getIspraised() {
            return ispraised;
        }

        public void setIspraised(String ispraised) {
            this.ispraised = ispraised;
        }

        public String getCreatorid() {
            return creatorid;
        }

        public String getCreatorname() {
            return creatorname;
        }

        public String getCreatorportrait() {
            return creatorportrait;
        }

        public String getCreattime() {
            return creattime;
        }

        public String getTopictitle() {
            return topictitle;
        }

        public String getTopiccontent() {
            return topiccontent;
        }

        public String getTopicimgs() {
            return topicimgs;
        }

        public String getCommentnum() {
            return commentnum;
        }

        public List<UserlistEntity> getUserlist() {
            return userlist;
        }

        /**
         * Only the portrait is kept for each commenting user; no id or name.
         */
        public static class UserlistEntity {
            private String portrait;

            public String getPortrait() {
                return portrait;
            }
        }
    }
}
