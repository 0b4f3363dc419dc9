/*
 * Holds a feed circle's header data together with its lists of posts, active users and roles.
 */
package com.im.entity.FeedEntity;

import java.util.List;

public class FeedContent {
    public String title;
    public String avatar;
    public String nick;
    public int updated;
    public String content;

    public int creator;
    public int textNum;


    public int isOwner; //是否为圈主

    public List<FeedText> text;

    public List<FeedHotUser> hotUser;

    public List<FeedRole> roles;

    public String dramaAvatar;

}
