/*
 * Wraps a push-driven action type; its only value cancels a web login.
 */
package com.velrorix.imservice.event;

public class GetuiPushEvent {

    public Type type;

    public GetuiPushEvent(Type type) {
        this.type = type;
    }

    public enum Type {
        /**
         * 取消网页登录
         */
        CANCEL_WEB_LOGIN
    }
}
