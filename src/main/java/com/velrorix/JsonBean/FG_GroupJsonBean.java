/*
 * Holds a group id and name with a public list of FG_FriendJsonBean members. Only the name has a
 * setter.
 */
package com.velrorix.JsonBean;

import java.util.List;

/**
 * A friend group with its members.
 */
public class FG_GroupJsonBean {
    private String groupid;
    private String groupname;
    public List<FG_FriendJsonBean> groupmembers;

    public String getGroupid() {
        return groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }
}
