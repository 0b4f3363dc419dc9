/*
 * Pairs a join or delete action with the uid it concerns; the constructor sets both, and both
 * remain public, non-final fields.
 */
package com.velrorix.imservice.event;

public class DramaNoticeEvent {
    public Event eventType;
    public String uid;

    public DramaNoticeEvent(Event eventType, String uid) {
        this.eventType = eventType;
        this.uid = uid;
    }

    public enum Event {
        // 加入
        TYPE_JOIN,
        // 删除
        TYPE_DELETE

    }
}
