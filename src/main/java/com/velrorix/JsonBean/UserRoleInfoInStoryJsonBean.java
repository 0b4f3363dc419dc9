/*
 * Adds to EnResultBase the role id and title, the isDrama marker and a list of property entries,
 * so the set of properties is open-ended rather than fixed fields.
 */
package com.velrorix.JsonBean;

import com.im.entity.EnResultBase;

import java.util.List;

/**
 * A user's role card in a story: the role, its type and its properties as name/value pairs.
 */
public class UserRoleInfoInStoryJsonBean extends EnResultBase {
    private String roleid;
    private String roletitle;
    private String isDrama;
    private List<UserroleinfowithkvEntity> userroleinfowithkv;

    public String getRoleid() {
        return roleid;
    }

    public String getRoletitle() {
        return roletitle;
    }

    public String getIsDrama() {
        return isDrama;
    }

    public List<UserroleinfowithkvEntity> getUserroleinfowithkv() {
        return userroleinfowithkv;
    }

    /**
     * One property: an id plus its name/value pair; entries keep the order the list was received
     * in.
     */
    public static class UserroleinfowithkvEntity {
        private String id;
        private String name;
        private String value;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
