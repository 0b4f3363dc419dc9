/*
 * Adds no state or behaviour; it passes every constructor argument straight to InfoConEntity.
 */
package com.velrorix.DB.entity;

public class NoticeEntity extends InfoConEntity {
    public NoticeEntity(long _Id, String id, String name, String avatar, String relation, int type, String dramaId, String chatGroup) {
        super(_Id, id, name, avatar, relation, type, dramaId, chatGroup);
    }
}
