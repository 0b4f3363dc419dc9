package com.velrorix.DB.entity;

/**
 * The same story outline as com.velrorix.entity.StoryParentEntity, under the name StoryEntity's
 * package gives it.
 */
public class StoryParentEntity extends com.velrorix.entity.StoryParentEntity {
}
