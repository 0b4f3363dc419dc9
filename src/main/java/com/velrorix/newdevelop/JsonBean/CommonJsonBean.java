/*
 * A reply body reduced to its status: result and describe as strings with getters only, so nothing
 * in the class changes them once they are filled.
 */
package com.velrorix.newdevelop.JsonBean;

/**
 * A reply that carries only its status: result "100" on success, describe otherwise.
 */
public class CommonJsonBean {

    private StatusBean status;

    public StatusBean getStatus() {
        return status;
    }

    public static class StatusBean {
        private String result;
        private String describe;

        public String getResult() {
            return result;
        }

        public String getDescribe() {
            return describe;
        }
    }
}
