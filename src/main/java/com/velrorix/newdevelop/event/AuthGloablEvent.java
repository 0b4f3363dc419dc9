/*
 * Event carrying one of three types: FINISH, UPDETE_PLOT or UPDATE_MEMBER_INFO, with no data.
 */
package com.velrorix.newdevelop.event;

public class AuthGloablEvent {
    public Type type;

    public AuthGloablEvent(Type type) {
        this.type = type;
    }

    public enum Type{
        FINISH,
        UPDETE_PLOT,
        UPDATE_MEMBER_INFO;
    }
}
