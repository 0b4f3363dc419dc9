/*
 * Holds one list of Friends, read through its getter.
 */
package com.velrorix.JsonBean;

import java.util.List;

public class FriendGroups {
    private List<Friends> friends;

    public List<Friends> getFriends() {
        return friends;
    }
}
