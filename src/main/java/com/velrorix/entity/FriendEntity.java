/*
 * Plain holder for one user in a friend search result, with every field a string set and read one
 * by one.
 */
package com.velrorix.entity;

/**
 * A user found by the friend search.
 */
public class FriendEntity {
    private String id;
    private String name;
    private String gender;
    private String portrait;
    /**
     * Null until setFriend runs. getFriend returns it unchanged, with no default and no parsing
     * into a boolean.
     */
    private String friend;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /**
     * The search's isfriend flag.
     */
    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }
}
