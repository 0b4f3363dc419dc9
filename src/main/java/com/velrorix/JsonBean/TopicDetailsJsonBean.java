/*
 * One type serves several comment replies, so which of topic, comments and comment are filled
 * depends on the request, and callers must allow the others to be missing. It reuses
 * SquareListJsonBean's topic and creator types.
 */
package com.velrorix.JsonBean;

import java.util.List;

/**
 * A topic's details; SquareCommentEvent carries one of its comments.
 * The reply of the comment threads (result "100", else a describe): the topic or story commented on with its
 * floors, or one floor with its replies, or the comment just posted.
 */
public class TopicDetailsJsonBean {
    private String result;
    private String describe;
    private SquareListJsonBean.SquareListEntity topic;
    private List<CommentEntity> comments;
    private CommentEntity comment;

    public String getResult() {
        return result;
    }

    public String getDescribe() {
        return describe;
    }

    public SquareListJsonBean.SquareListEntity getTopic() {
        return topic;
    }

    public List<CommentEntity> getComments() {
        return comments;
    }

    public CommentEntity getComment() {
        return comment;
    }

    /**
     * A floor (with its number and reply count, and its replies where asked), or a reply (with whom it answers).
     */
    public static class CommentEntity {
        /**
         * All fields are Strings except creator and replies, so floor and replyCount need parsing
         * for any arithmetic.
         */
        private String commentId;
        private SquareListJsonBean.CreatorEntity creator;
        private String content;
        private String createTime;
        private String floor;
        private String replyCount;
        /**
         * replies has the same type, so a reply can in turn hold replies; floor and replyCount
         * belong to floors and toNickName to replies, so which fields apply depends on the kind of
         * entry.
         */
        private List<CommentEntity> replies;
        private String toNickName;

        public String getCommentId() {
            return commentId;
        }

        public SquareListJsonBean.CreatorEntity getCreator() {
            return creator;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getFloor() {
            return floor;
        }

        public String getReplyCount() {
            return replyCount;
        }

        public List<CommentEntity> getReplies() {
            return replies;
        }

        public String getToNickName() {
            return toNickName;
        }
    }
}
