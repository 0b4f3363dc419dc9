/*
 * Holds one channel with two ids, the Long _id and the String id, and its type and name. All four
 * are set together through the only constructor.
 */
package com.velrorix.DB.entity;

/**
 * A story channel of /api/v3/drama/typeShow; entityType tells the channel lists apart ("0"
 * stories, "1" the second list).
 */
public class NodesEntity {
    /**
     * Kept apart from id. The constructor takes both, and nothing here derives one from the other.
     */
    private Long _id;
    private String id;
    /**
     * Stored as a String, so compare it with "0" or "1" as text, not as a number.
     */
    private String entityType;
    private String name;

    public NodesEntity(Long _id, String id, String entityType, String name) {
        this._id = _id;
        this.id = id;
        this.entityType = entityType;
        this.name = name;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
