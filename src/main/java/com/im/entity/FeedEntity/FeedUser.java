/*
 * Holds a user's profile summary: avatar, nick, and totals for roles, likes, posts and comments.
 */
package com.im.entity.FeedEntity;

public class FeedUser {
    public String avatar;
    public String nick;
    public int roleNum = 0; //饰演角色数量
    public int praiseNum; //点赞总数
    public int wordCount; //发言总数
    public int commentNum;  //评论总数
}
