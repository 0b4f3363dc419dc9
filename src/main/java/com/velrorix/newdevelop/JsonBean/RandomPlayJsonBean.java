/*
 * Holds one parsed server reply for a new role's random plot: a nested status whose only field is
 * a result string, and the roleplot text. There are no setters, so values come only from whatever
 * deserializes the reply.
 */
package com.velrorix.newdevelop.JsonBean;

/**
 * A random role plot (戏根) for a new role.
 */
public class RandomPlayJsonBean {

    private StatusBean status;

    private String roleplot;

    public StatusBean getStatus() {
        return status;
    }

    public String getRoleplot() {
        return roleplot;
    }

    public static class StatusBean {
        private String result;

        public String getResult() {
            return result;
        }
    }
}
