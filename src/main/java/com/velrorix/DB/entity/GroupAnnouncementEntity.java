/*
 * Stores one announcement: a Long id, the groupId it belongs to, and its title, content and
 * dateTime as strings. The no-argument constructor pairs with the setters, and the five-argument
 * one fills every field in one call.
 */
package com.velrorix.DB.entity;

/**
 * The last announcement (公告) seen in a group chat, one per group.
 */
public class GroupAnnouncementEntity {
    private Long id;
    /**
     * Links the record to its group. Keeping one record per group is up to the code that saves it,
     * because this class does not enforce it.
     */
    private String groupId;
    private String title;
    private String content;
    /**
     * Text in whatever format it was given. Nothing here parses or orders it.
     */
    private String dateTime;

    public GroupAnnouncementEntity() {
    }

    public GroupAnnouncementEntity(Long id, String groupId, String title, String content, String dateTime) {
        this.id = id;
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.dateTime = dateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
