/*
 * Response deciding entry to an official scene. The entry and membership flags are strings where
 * only "1" means yes, the NPC flag is passed through raw, and the role info can be replaced
 * locally.
 */
package com.im.entity;

import android.text.TextUtils;

import com.velrorix.newdevelop.JsonBean.MySceneInfoJsonBean;

public class EnResultOfficialPermission extends EnResultBase {
    private String iscanenter;
    //授权NPC标识
    private String isNpc;
    //用户是否是群员
    private String haveRole;
    //用户角色信息
    private MySceneInfoJsonBean role;

    public boolean canEnter() {
        return TextUtils.equals(iscanenter, "1");
    }

    public boolean beMember() {
        return TextUtils.equals(haveRole, "1");
    }

    public String getNpcStatus() {
        // Returns the raw string without interpreting it, unlike the two flag checks.
        return isNpc;
    }

    public MySceneInfoJsonBean getRoleInfo() {
        return role;
    }

    public void setRoleInfo(MySceneInfoJsonBean data) {
        // Storing a role also forces haveRole to "1", so beMember returns true afterwards even if
        // the response said otherwise.
        role = data;
        haveRole = "1";
    }
}
