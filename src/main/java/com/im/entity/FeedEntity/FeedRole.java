/*
 * Holds a role's id, name, avatar and description.
 */
package com.im.entity.FeedEntity;

public class FeedRole {
    public int id;
    public String name;
    public String avatar;
    public String desc;
}
