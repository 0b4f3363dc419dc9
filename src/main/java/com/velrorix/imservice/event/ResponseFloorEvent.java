/*
 * Reports the outcome of comment-floor operations, which are deleting, loading or posting child
 * comments, each with a success and a failure value; the response text travels in netResponse.
 */
package com.velrorix.imservice.event;

public class ResponseFloorEvent {
    public Event eventType;
    public String netResponse;

    public enum Event {
        // 删除子评论成功
        TYPE_DELETE_CHILD_COMMENT_SUCCESS,
        // 删除子评论失败
        TYPE_DELETE_CHILD_COMMENT_FAIL,
        // 获取评论列表成功
        TYPE_LOAD_COMMENTS_SUCCESS,
        // 获取评论列表失败
        TYPE_LOAD_COMMENTS_FAIL,

        // 评论子评论成功
        TYPE_COMMENT_FLOOR_SUCCESS,
        // 评论子评论失败
        TYPE_COMMENT_FLOOR_FAIL
    }
}
