/*
 * A reply describing the user's scene role: a status with its result, plus role id, name, career,
 * description, plot, gender and portrait, all strings. The role fields have setters, while status
 * has only a getter.
 */
package com.velrorix.newdevelop.JsonBean;

/**
 * The user's role in an official story scene.
 */
public class MySceneInfoJsonBean {

    /**
     * getStatus returns null when nothing filled this field, so check it before reading the
     * result.
     */
    private StatusBean status;

    private String roleid;
    private String rolename;
    private String rolecareer;
    private String roledesc;
    private String roleplot;
    /**
     * Gender is kept as raw text. The class does not map it to any fixed set of values.
     */
    private String gender;
    private String portrait;

    public StatusBean getStatus() {
        return status;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRolecareer() {
        return rolecareer;
    }

    public void setRolecareer(String rolecareer) {
        this.rolecareer = rolecareer;
    }

    public String getRoledesc() {
        return roledesc;
    }

    public void setRoledesc(String roledesc) {
        this.roledesc = roledesc;
    }

    public String getRoleplot() {
        return roleplot;
    }

    public void setRoleplot(String roleplot) {
        this.roleplot = roleplot;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public static class StatusBean {
        private String result;

        public String getResult() {
            return result;
        }
    }
}
