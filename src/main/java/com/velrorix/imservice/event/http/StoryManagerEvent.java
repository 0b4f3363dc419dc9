/*
 * Event carrying only whether a story-manager operation succeeded or failed.
 */
package com.velrorix.imservice.event.http;

public class StoryManagerEvent {

    public enum Type {
        SUCCESS,
        FAILED
    }

    public Type type;

    public StoryManagerEvent(Type type) {
        this.type = type;
    }
}
