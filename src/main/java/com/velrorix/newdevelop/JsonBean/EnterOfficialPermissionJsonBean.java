/*
 * A reply holding a status result and an iscanenter string, both returned as raw text through
 * getters only.
 */
package com.velrorix.newdevelop.JsonBean;

/**
 * Whether the user may enter an official story: iscanenter "1".
 */
public class EnterOfficialPermissionJsonBean {

    private StatusBean status;

    /**
     * Kept as a string, so callers compare the text rather than a boolean.
     */
    private String iscanenter;

    public StatusBean getStatus() {
        return status;
    }

    public String getIscanenter() {
        return iscanenter;
    }

    public static class StatusBean {
        private String result;

        public String getResult() {
            return result;
        }
    }
}
