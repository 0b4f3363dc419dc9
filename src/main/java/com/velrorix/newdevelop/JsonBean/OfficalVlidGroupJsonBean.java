/*
 * A reply giving a status result and a validgroup holding the group id and an ismember flag, all
 * strings behind getters only.
 */
package com.velrorix.newdevelop.JsonBean;

/**
 * The open group of an official story and whether the user is a member of it.
 */
public class OfficalVlidGroupJsonBean {

    private StatusBean status;

    /**
     * A nested object that is null until filled, so check getValidgroup before calling getGroupid
     * or getIsmember.
     */
    private ValidgroupBean validgroup;

    public StatusBean getStatus() {
        return status;
    }

    public ValidgroupBean getValidgroup() {
        return validgroup;
    }

    public static class StatusBean {
        private String result;

        public String getResult() {
            return result;
        }
    }

    public static class ValidgroupBean {
        private String groupid;
        private String ismember;

        public String getGroupid() {
            return groupid;
        }

        public String getIsmember() {
            return ismember;
        }
    }
}
