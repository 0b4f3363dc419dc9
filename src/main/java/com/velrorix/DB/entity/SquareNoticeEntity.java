/*
 * Stores one comment notice. It records who commented (uid, name, portrait), the kind of comment,
 * the topic it was made on, and the comment and text ids. Its time is kept twice: as the datetime
 * text and as the long timeCount. isRead is stored as a String and set as one, but getIsRead reads
 * it back as a boolean, so the setter and getter use different types. All other fields pass
 * through unchanged.
 */
package com.velrorix.DB.entity;

/**
 * A notice of a comment on the user's topic, story or feed post, from
 * /api/v3/topic/notify/list, kept until deleted.
 */
public class SquareNoticeEntity {
    private Long id;
    private String uid;
    private String name;
    private String portrait;
    private String type; // "0" 直接评论, "1" 回复评论, "2" 评论的回复
    private String topicType;
    private String topicId;
    private String topicName;
    private String commentId;
    private String textId;
    private String datetime;
    /**
     * A primitive long, so it is 0 after the no-argument constructor and never null, unlike every
     * other field.
     */
    private long timeCount;
    private String isRead; // "1" 已读

    public SquareNoticeEntity() {
    }

    /**
     * Takes all thirteen fields in declaration order, with timeCount as a primitive long and
     * isRead as its raw String.
     */
    public SquareNoticeEntity(Long id, String uid, String name, String portrait, String type, String topicType,
                              String topicId, String topicName, String commentId, String textId, String datetime,
                              long timeCount, String isRead) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.portrait = portrait;
        this.type = type;
        this.topicType = topicType;
        this.topicId = topicId;
        this.topicName = topicName;
        this.commentId = commentId;
        this.textId = textId;
        this.datetime = datetime;
        this.timeCount = timeCount;
        this.isRead = isRead;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    /**
     * Returns the raw code. Turning "0", "1" or "2" into a kind of comment is left to the caller.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getTextId() {
        return textId;
    }

    public void setTextId(String textId) {
        this.textId = textId;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public long getTimeCount() {
        return timeCount;
    }

    public void setTimeCount(long timeCount) {
        this.timeCount = timeCount;
    }

    /**
     * Compares with the constant first, so a null isRead reads as false without a
     * NullPointerException. "1" gives true, and "0", "true" or anything else gives false.
     */
    public boolean getIsRead() {
        return "1".equals(isRead);
    }

    /**
     * Takes the String form, so pass "1" to mark a notice read. Passing "true" would read back as
     * false through getIsRead.
     */
    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}
