/*
 * Holds the types of a square topic and its creator. The outer class declares no fields and only
 * groups these nested types, which TopicDetailsJsonBean reuses. Flags arrive as Strings, and the
 * boolean getters treat exactly "1" as true, so null, empty or any other value reads as false.
 */
package com.velrorix.JsonBean;

import java.util.List;

/**
 * The square's topics.
 */
public class SquareListJsonBean {

    /**
     * A topic. Content, like count and like flag have setters so a shown topic can be changed in
     * place, for example after the user likes it.
     */
    public static class SquareListEntity {
        private String topicID;
        private String title;
        private String content;
        private String createTime;
        private CreatorEntity creator;
        private List<String> images;
        private String favorCount;
        private String commentCount;
        private String isFavor;
        private String isPriority;
        /**
         * Unlike the other fields, istopic is public and has no getter, so it is read and written
         * directly.
         */
        public String istopic;

        public String getTopicID() {
            return topicID;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public CreatorEntity getCreator() {
            return creator;
        }

        public List<String> getImages() {
            return images;
        }

        public String getFavorCount() {
            return favorCount;
        }

        public void setFavorCount(String favorCount) {
            this.favorCount = favorCount;
        }

        public String getCommentCount() {
            return commentCount;
        }

        /**
         * "1" when the user liked the topic.
         */
        public boolean getIsFavor() {
            return "1".equals(isFavor);
        }

        public void setIsFavor(String isFavor) {
            this.isFavor = isFavor;
        }

        /**
         * "1" for a topic set on top.
         */
        public boolean getIsPriority() {
            return "1".equals(isPriority);
        }
    }

    /**
     * The author of a topic or comment; TopicDetailsJsonBean's comments use it too.
     */
    public static class CreatorEntity {
        private String id;
        private String nickName;
        private String portrait;
        private String gender;
        private String isFriend;

        public String getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPortrait() {
            return portrait;
        }

        /**
         * gender "1" is male.
         */
        public boolean isBoy() {
            return "1".equals(gender);
        }

        public boolean isFriend() {
            return "1".equals(isFriend);
        }
    }
}
