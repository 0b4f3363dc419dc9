/*
 * Carries album picks to the chat as an event kind and the chosen items, both fixed at
 * construction with no setters.
 */
package com.velrorix.imservice.event;

import com.velrorix.ui.adapter.album.ImageItem;

import java.util.List;

/**
 * The photos picked in the album, for the chat that asked for them.
 */
public class SelectEvent {
    private Event event;
    private List<ImageItem> list;

    public SelectEvent(Event event, List<ImageItem> list) {
        this.event = event;
        // The list is kept as passed, not copied, so changes the sender makes afterwards are seen
        // by whoever reads getList.
        this.list = list;
    }

    public Event getEvent() {
        return event;
    }

    public List<ImageItem> getList() {
        return list;
    }

    public enum Event {
        TYPE_CHAT
    }
}
