/*
 * Event signalling unread notifications, carrying an unchecked list of arbitrary items.
 */
package com.velrorix.imservice.event.http;

import java.util.ArrayList;

public class UnreadNotifyEvent {

    public enum EventType {
        UNREAD_NOTIFY_EVENT
    }

    public EventType eventType;
    public ArrayList<?> list;

}
