/*
 * Carries which create or share action was chosen, or a family dismissal or exit notice, in a
 * public eventType field that starts null and is set by the sender.
 */
package com.velrorix.imservice.event;

public class CreateStoryTopicEvent {
    public Event eventType;

    public enum Event {
        //发帖页点击类型TYPE_CREATE_TOPIC
        TYPE_CREATE_TOPIC,
        //故事堂点击类型TYPE_CREATE_STORY
        TYPE_CREATE_STORY,
        // 分享播单TYPE_CREATE_PLAY
        TYPE_CREATE_PLAY,
        // 分享家族TYPE_CREATE_FAMILY
        TYPE_CREATE_FAMILY,
        // 炫图人气点击类型TYPE_CREATE_ALLTYPE
        TYPE_CREATE_ALLTYPE,
        //解散家族
        TYPE_DISMISS_FAMILY,
        //退出家族通知成员
        TYPE_EXIT_FAMILY
    }
}
