/*
 * Event carrying a single SUCCESS or FAILED outcome and no other data.
 */
package com.velrorix.newdevelop.event;

public class AuthManangerEvent {

    public Type type;

    public AuthManangerEvent(Type type) {
        this.type = type;
    }

    public enum Type {
        SUCCESS,
        FAILED;
    }
}
