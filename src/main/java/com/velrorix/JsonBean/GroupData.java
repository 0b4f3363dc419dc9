/*
 * Holds a group's id, name, intro, owner id and nickname, the id of its review group, isplay, and
 * its list of Members. Every field is read-only through getters.
 */
package com.velrorix.JsonBean;

import java.util.List;

/**
 * A story group: its owner, review group and members.
 */
public class GroupData {
    private String id;
    private String name;
    private String intro;
    private String ownerid;
    private String ownernickname;
    /**
     * A second group's id held as text. This class does not load that group.
     */
    private String judgegroupid;
    private String isplay;
    private List<Members> members;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getOwnerid() {
        return ownerid;
    }

    public String getOwnernickname() {
        return ownernickname;
    }

    public String getJudgegroupid() {
        return judgegroupid;
    }

    public String getIsplay() {
        return isplay;
    }

    public List<Members> getMembers() {
        return members;
    }
}
