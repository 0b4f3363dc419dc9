/*
 * Stand-in for the IM server's record of a group's messages, read by the backend replacement (the story groups'
 * history list and transcript): the messages of a group as one member's copy in IMStore holds them.
 */
package io.rong.imlib;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.Collections;
import java.util.List;

public final class IMGroupHistory {

    /** The group's messages that member holds (sent and received), oldest first. */
    public static List<Message> of(String member, String groupId) {
        List<Message> list = IMStore.history(member, Conversation.ConversationType.GROUP, groupId,
                Integer.MAX_VALUE, Integer.MAX_VALUE);
        Collections.reverse(list);
        return list;
    }

    private IMGroupHistory() {
    }
}
