/*
 * Holds one post with its author, like state and counts, plus the comments listed under it.
 */
package com.im.entity.FeedEntity;

import java.util.List;

public class FeedDetail {
    public String total;

    public int id;
    public int uid;
    public String nick;
    public String avatar;
    public String roleName;
    public String roleId;
    public String content;
    public int textNum;
    public int praiseNum;
    public String isPraise;

    public List<FeedComment> textFloor;

}
