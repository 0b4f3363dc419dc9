package com.velrorix.JsonBean;

/**
 * A topic's details; SquareCommentEvent carries one of its comments.
 */
public class TopicDetailsJsonBean {

    public static class CommentEntity {
    }
}
