/*
 * Wraps one loading state, start or end, fixed at construction.
 */
package com.velrorix.imservice.event;

public class AuthEvent {
    public Event eventType;

    public AuthEvent(Event eventType) {
        this.eventType = eventType;
    }

    public enum Event {
        // 加载开始 / 加载结束
        TYPE_LOADIND,
        TYPE_END
    }
}
