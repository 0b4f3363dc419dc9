/*
 * Plain holder for one member's id, nickname, title, role name and portrait, all strings stored
 * and returned as given.
 */
package com.velrorix.entity;

/**
 * A member of a family or story group.
 */
public class MemberEntity {
    private String id;
    private String nickname;
    private String title;
    /**
     * Stored apart from title. The class adds no link between the two, so setting one leaves the
     * other unchanged.
     */
    private String roleName;
    private String portrait;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * The member's title (nickname in the family, or role title in a story).
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
