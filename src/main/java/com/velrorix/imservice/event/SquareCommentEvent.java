/*
 * Carries a post-detail update: eventType selects the action, and the string fields and
 * commentEntity supply the data that action uses. By the constant docs, comment actions require
 * the comment item, while finishing the page passes none.
 */
package com.velrorix.imservice.event;

import com.velrorix.JsonBean.TopicDetailsJsonBean;

/** 帖子详情事件 */
public class SquareCommentEvent {
    /**
     * 是否已点赞
     */
    public String isFavored;
    /**
     * 点赞数
     */
    public String favorCount;
    /**
     * 评论id
     */
    public String commentId;
    /**
     * 评论总数
     */
    public String totalCommentCount;

    /**
     * The comment item that the constant docs require for comment actions; left null for
     * TYPE_FINISH_ACTIVITY.
     */
    public TopicDetailsJsonBean.CommentEntity commentEntity;
    public EventType eventType;

    public enum EventType {
        /**
         * 操作子评论
         * item必须传
         */
        TYPE_RESET_CHILD_COMMENT,

        /**
         * 删除评论
         * item必须传
         */
        TYPE_REMOVE_COMMENT,

        /**
         * 重置评论内容
         * item必须传
         */
        TYPE_RESET_COMMENT_CONTENT,

        /**
         * 结束页面
         * 不传item
         */
        TYPE_FINISH_ACTIVITY,

        /**
         * 删除内容（设置gone），不关闭页面
         */
        TYPE_DELETE_STORY_TOPIC,

        /**
         * 修改帖子内容、播单数
         */
        TYPE_MODIFY_STORY_TOPIC,

        /** 切换空间扩展动画 */
        SWITCH_EXTEND
    }
}
