/*
 * Carries a friend change, which is a deletion, a loss of friend status or a remark update,
 * together with the affected uid; the constructor sets both.
 */
package com.velrorix.imservice.event;

public class FriendEvent {
    public Event eventType;
    public String uid;

    public FriendEvent(Event eventType, String uid) {
        this.eventType = eventType;
        this.uid = uid;
    }

    public enum Event {
        // 删除好友
        TYPE_DELETE,
        // 失去好友资格，移除首页家族群列表
        TYPE_MASTER_DEL,
        // 备注名称
        TYPE_REMARK
    }
}
