/*
 * Pairs a delete notice with the uid it applies to; delete is the only Event value.
 */
package com.velrorix.imservice.event;

public class FamilyNoticeEvent {
    public Event eventType;
    public String uid;

    public FamilyNoticeEvent(Event eventType, String uid) {
        this.eventType = eventType;
        this.uid = uid;
    }

    public enum Event {
        // 删除
        TYPE_DELETE
    }
}
