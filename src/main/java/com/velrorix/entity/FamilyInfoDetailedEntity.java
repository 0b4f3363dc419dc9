/*
 * Plain holder for one family's details: text fields kept as strings, a list of members and a
 * separate member count, all set and read through accessors with no checks or conversion.
 */
package com.velrorix.entity;

import java.util.ArrayList;

/**
 * A family's details with its members, read from /GetFamilyInfo.
 */
public class FamilyInfoDetailedEntity {
    private String id;
    private String name;
    private String intro;
    /**
     * Kept as the raw string. The class neither parses nor limits its value, so callers compare
     * the text themselves.
     */
    private String isvip;
    private String nickname;
    private String ownerid;
    private String ownername;
    private String ownernickname;
    private String portrait;
    private String rank;
    private String creattime;
    /**
     * Stored as the list object passed in, not a copy, so later changes the caller makes to that
     * list show here too. It is null until setMemberList is called.
     */
    private ArrayList<MemberEntity> memberList;
    /**
     * A count held apart from memberList. Nothing here keeps the two in step, and it reads 0 until
     * set because an int field starts at zero.
     */
    private int member_num;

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

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIsvip() {
        return isvip;
    }

    public void setIsvip(String isvip) {
        this.isvip = isvip;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOwnerid(String ownerid) {
        this.ownerid = ownerid;
    }

    public String getOwnername() {
        return ownername;
    }

    public void setOwnername(String ownername) {
        this.ownername = ownername;
    }

    public String getOwnernickname() {
        return ownernickname;
    }

    public void setOwnernickname(String ownernickname) {
        this.ownernickname = ownernickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setCreattime(String creattime) {
        this.creattime = creattime;
    }

    public void setMemberList(ArrayList<MemberEntity> memberList) {
        this.memberList = memberList;
    }

    public int getMember_num() {
        return member_num;
    }

    public void setMember_num(int member_num) {
        this.member_num = member_num;
    }
}
