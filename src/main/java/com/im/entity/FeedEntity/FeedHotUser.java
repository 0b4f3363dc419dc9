/*
 * Holds one active user with discussion and role counts.
 */
package com.im.entity.FeedEntity;

public class FeedHotUser {
    public int uid;
    public String nick;
    public String avatar;
    public int discussNum;  //讨论数
    public int roleNum;  //饰演的角色数
}
