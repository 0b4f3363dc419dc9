/*
 * Reports whether story creation succeeded or failed through the public eventType field.
 */
package com.velrorix.imservice.event;

/** 建立故事回调事件 */
public class CreateStoryEvent {
    public Event eventType;

    public enum Event {
        // 成功
        TYPE_CREATE_STORY_SUCCESS,
        // 失败
        TYPE_CREATE_STORY_FAILED
    }
}
