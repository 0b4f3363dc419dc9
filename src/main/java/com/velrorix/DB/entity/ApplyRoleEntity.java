/*
 * Adds no fields or methods of its own. It only hands the given id to ApplyEntity's constructor.
 */
package com.velrorix.DB.entity;

/**
 * An application for a role in one of the user's stories (/GetMyStoryRoleApplications_v2). Its
 * fields are those of ApplyEntity.
 */
public class ApplyRoleEntity extends ApplyEntity {

    ApplyRoleEntity(long entityId) {
        super(entityId);
    }
}
