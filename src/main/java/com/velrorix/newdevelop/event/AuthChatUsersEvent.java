/*
 * Event carrying a single success or failure outcome in its type.
 */
package com.velrorix.newdevelop.event;

public class AuthChatUsersEvent {
    public Type type;

    public AuthChatUsersEvent(Type type) {
        this.type = type;
    }

    public enum Type {
        SUCCESS,
        FAILED;
    }
}
