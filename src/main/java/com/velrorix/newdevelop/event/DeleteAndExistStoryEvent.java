/*
 * Event carrying a SUCCESS or FAIL outcome, optionally with a story id; the one-argument
 * constructor leaves storyId null.
 */
package com.velrorix.newdevelop.event;

public class DeleteAndExistStoryEvent {

    public Type type;
    public String storyId;

    public DeleteAndExistStoryEvent(Type type) {
        this.type = type;
    }

    public DeleteAndExistStoryEvent(Type type, String storyId) {
        this.storyId = storyId;
        this.type = type;
    }

    public enum Type {
        SUCCESS,
        FAIL;
    }
}
