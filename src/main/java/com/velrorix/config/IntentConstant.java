/*
 * Groups three small enums; enums are Serializable, so any constant can go into an Intent extra
 * and be read back with getSerializableExtra.
 */
package com.velrorix.config;

/**
 * Types handed between screens as Serializable intent extras.
 */
public class IntentConstant {

    /**
     * 家族资料页：管理员、成员、非成员
     */
    public enum FamilyDataActivityType {
        TYPE_ADMIN, TYPE_MEMBER, TYPE_NOT_MEMBER
    }

    /**
     * 修改家族名称或家族中的昵称
     */
    public enum ModifyFamilyPersonInfoActivityTYPE {
        TYPE_FAMILY_NAME, TYPE_PERSON_NICKNAME
    }

    /**
     * 添加好友页面：个人或群
     */
    public enum Type {
        ACTIVITY_PERSON, ACTIVITY_GROUP
    }
}
