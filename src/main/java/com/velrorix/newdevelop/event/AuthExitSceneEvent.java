/*
 * Event whose type can hold only FINISH, so it signals completion alone.
 */
package com.velrorix.newdevelop.event;

public class AuthExitSceneEvent {
    public AuthExitSceneEvent.Type type;

    public AuthExitSceneEvent(AuthExitSceneEvent.Type type) {
        this.type = type;
    }

    public enum Type {
        FINISH
    }
}
