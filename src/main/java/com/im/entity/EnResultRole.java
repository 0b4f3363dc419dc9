/*
 * Response whose nested ResultInfo holds a group id, a role type and a role name, each read by its
 * own getter.
 */
package com.im.entity;

public class EnResultRole extends EnResultBase {

    public static class ResultInfo {
        String groupId;
        String roleType;
        String roleName;
    }

    ResultInfo info;

    public String getGroupId() {
        // Each getter reads info directly, so info must be set before any of them is called.
        return info.groupId;
    }

    public String getRoleType() {
        return info.roleType;
    }

    public String getRoleName() {
        return info.roleName;
    }
}
