/*
 * Exposes name and portrait through getters only. No method here sets them.
 */
package com.velrorix.DB.entity;

/**
 * 我的家族列表的一项（/GetMyFamilyList）
 */
public class FamilyInfoEntity {
    private String name;
    private String portrait;

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }
}
