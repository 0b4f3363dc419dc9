/*
 * Holds one group application: the target group and its portrait, the story or family entity
 * behind it, that entity's creator, when the application was made, the applicant and whether it
 * was agreed to. The applicant fields override ApplyEntity's getUserId, getUserName and
 * getUserAvatar, so code that reads through an ApplyEntity reference gets the applicant and not
 * the creator. Every field is a plain String with no checks, and a null passes through as given.
 */
package com.velrorix.DB.entity;

/**
 * An application to join (or an invitation into) a story or family group, kept in the
 * "ApplyGroup" table. The applicant is the user of ApplyEntity.
 */
public class ApplyGroupEntity extends ApplyEntity {
    private String groupId;
    private String portrait;
    private String entityType;
    private String entityId;
    private String entityName;
    private String creator;
    private String creatorId;
    private String createTime;
    private String applyId;
    private String applyName;
    private String applyPortrait;
    private String agree; // "false" 未处理；"true" 已同意

    /**
     * Sends id up to ApplyEntity's constructor and type through the inherited setType, because
     * neither is a field here. Every other argument is stored unchanged.
     */
    public ApplyGroupEntity(Long id, String groupId, String portrait, String entityType, String entityId,
                            String entityName, String creator, String creatorId, String createTime, String type,
                            String applyId, String applyName, String applyPortrait, String agree) {
        super(id);
        this.groupId = groupId;
        this.portrait = portrait;
        this.entityType = entityType;
        this.entityId = entityId;
        this.entityName = entityName;
        this.creator = creator;
        this.creatorId = creatorId;
        this.createTime = createTime;
        // type belongs to ApplyEntity, so it is set through the inherited setter and not through a
        // field of this class.
        setType(type);
        this.applyId = applyId;
        this.applyName = applyName;
        this.applyPortrait = applyPortrait;
        this.agree = agree;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /**
     * "story" or "family".
     */
    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns applyId, so the user id ApplyEntity reports is the applicant's and not creatorId.
     */
    @Override
    public String getUserId() {
        return applyId;
    }

    /**
     * The setter keeps the applyId name while the getter is the inherited getUserId, and both work
     * on the same field.
     */
    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    /**
     * Returns applyName, the applicant's name, in place of ApplyEntity's user name.
     */
    @Override
    public String getUserName() {
        return applyName;
    }

    public void setApplyName(String applyName) {
        this.applyName = applyName;
    }

    /**
     * Returns applyPortrait, so the avatar shown for the application is the applicant's and not
     * the group portrait.
     */
    @Override
    public String getUserAvatar() {
        return applyPortrait;
    }

    public void setApplyPortrait(String applyPortrait) {
        this.applyPortrait = applyPortrait;
    }

    public String getAgree() {
        return agree;
    }

    /**
     * Any string is stored unchecked. Readers compare the stored text with the two values noted on
     * the field.
     */
    public void setAgree(String agree) {
        this.agree = agree;
    }
}
