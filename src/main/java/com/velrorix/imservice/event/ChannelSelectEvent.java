/*
 * Carries a tap type from the posting layout; eventType is a public field that stays null until
 * the sender sets it.
 */
package com.velrorix.imservice.event;

public class ChannelSelectEvent {
    public Event eventType;

    public enum Event {
        // 发帖布局点击类型TYPE_SET_STORY_PLAY
        TYPE_SET_STORY_PLAY,
        // 发帖布局点击类型TYPE_SET_STORY
        TYPE_SET_STORY,
        // 发帖布局点击类型TYPE_SET_PLAY
        TYPE_SET_PLAY,
        // 隐藏更多
        TYPE_HIDE_MORE
    }
}
