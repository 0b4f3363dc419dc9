/*
 * Holds one friend's id, name, portrait and gender, and passes its name to NameEntity through
 * getNick.
 */
package com.velrorix.JsonBean;

import com.im.entity.NameEntity;

/**
 * A friend of /GetFriendList, sorted by the pinyin of its name.
 */
public class Friends extends NameEntity {
    private String id;
    private String name;
    private String portrait;
    private String gender;

    /**
     * Returns name, so whatever NameEntity does with the nick uses this name. There is no getName
     * here.
     */
    @Override
    public String getNick() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
