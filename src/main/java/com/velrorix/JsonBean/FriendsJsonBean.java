/*
 * Holds a result code and a list of FriendGroups, each carrying its own Friends list.
 */
package com.velrorix.JsonBean;

import java.util.List;

/**
 * Reply of /GetFriendList: result "1" on success, the friends by group.
 */
public class FriendsJsonBean {
    private String result;
    private List<FriendGroups> groups;

    public String getResult() {
        return result;
    }

    public List<FriendGroups> getGroups() {
        return groups;
    }
}
