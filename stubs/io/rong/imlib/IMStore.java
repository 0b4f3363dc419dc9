/*
 * Stand-in for the IM client library's server side: an in-process store, kept in the JVM, of the users' IM
 * tokens, group members, and each user's own messages and conversations (as each device keeps its own copy).
 *
 * Static entries for the backend replacement and tests:
 *   IMStore.register(String token, String userId)
 *       the IM token issued at login; RongIMClient.connect(token, ...) then connects as userId.
 *   IMStore.join(String groupId, String userId)
 *       userId is a member of the group and receives its messages (a user who sends to a group joins it too).
 *   IMStore.leave(String groupId, String userId)
 *       userId no longer receives the group's messages (left, removed, or the group dissolved).
 *   IMStore.deliver(String fromUserId, Conversation.ConversationType type, String targetId, MessageContent content)
 *       fromUserId sends content to targetId (a user id, or a group id); it returns the sender's copy. A receiver
 *       who is the connected user gets it through the OnReceiveMessageListener on the main thread.
 */
package io.rong.imlib;

import android.os.Parcel;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.RecallNotificationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class IMStore {
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Set<String>> groups = new HashMap<>();
    private static final Map<String, List<Message>> messages = new HashMap<>();
    private static final Map<String, Map<String, Conversation>> conversations = new HashMap<>();
    private static int lastId;

    private IMStore() {
    }

    public static synchronized void register(String token, String userId) {
        tokens.put(token, userId);
    }

    public static synchronized void join(String groupId, String userId) {
        members(groupId).add(userId);
    }

    public static synchronized void leave(String groupId, String userId) {
        members(groupId).remove(userId);
    }

    public static synchronized Message deliver(String fromUserId, Conversation.ConversationType type,
                                               String targetId, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        keep(fromUserId, message, Message.SentStatus.SENT);
        return message;
    }

    static synchronized String userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    /**
     * Keeps the sender's copy of message under a new local id, with a snapshot of its content (the app reuses
     * its content objects). A SENT one goes on to its receivers at once; with no sender (not connected) it only
     * gets its id and FAILED.
     */
    static synchronized void keep(String from, Message message, Message.SentStatus status) {
        message.setMessageId(++lastId);
        message.setContent(copy(message.getContent()));
        message.setSenderUserId(from);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(from == null ? Message.SentStatus.FAILED : status);
        if (from == null) {
            return;
        }
        list(from).add(message);
        touch(from, message);
        if (status == Message.SentStatus.SENT) {
            sent(from, message);
        }
    }

    /** The message reached the server: it gets its UId and a RECEIVE copy on every receiver's device. */
    static synchronized void sent(String from, Message message) {
        message.setSentStatus(Message.SentStatus.SENT);
        message.setUId(UUID.randomUUID().toString());
        touch(from, message);
        boolean group = message.getConversationType() == Conversation.ConversationType.GROUP;
        if (group) {
            members(message.getTargetId()).add(from);
        }
        Set<String> receivers = group ? members(message.getTargetId()) : Collections.singleton(message.getTargetId());
        for (String to : receivers) {
            if (to == null || to.equals(from)) {
                continue;
            }
            Message copy = Message.obtain(group ? message.getTargetId() : from, message.getConversationType(),
                    copy(message.getContent()));
            copy.setMessageId(++lastId);
            copy.setSenderUserId(from);
            copy.setMessageDirection(Message.MessageDirection.RECEIVE);
            copy.setSentStatus(Message.SentStatus.SENT);
            copy.setSentTime(message.getSentTime());
            copy.setReceivedTime(System.currentTimeMillis());
            copy.setReceivedStatus(new Message.ReceivedStatus(false));
            copy.setUId(message.getUId());
            copy.setExtra(message.getExtra());
            list(to).add(copy);
            Conversation conversation = touch(to, copy);
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
            if (mentions(copy, to)) {
                conversation.setMentionedCount(conversation.getMentionedCount() + 1);
            }
            RongIMClient.received(to, copy);
        }
    }

    /** The owner's messages of one conversation with a local id below beforeId, newest first. */
    static synchronized List<Message> history(String owner, Conversation.ConversationType type, String targetId,
                                              int beforeId, int count) {
        List<Message> result = new ArrayList<>();
        List<Message> all = list(owner);
        for (int i = all.size() - 1; i >= 0 && result.size() < count; i--) {
            Message m = all.get(i);
            if (m.getConversationType() == type && TextUtils.equals(m.getTargetId(), targetId)
                    && m.getMessageId() < beforeId) {
                result.add(m);
            }
        }
        return result;
    }

    static synchronized Message find(String owner, int messageId) {
        for (Message m : list(owner)) {
            if (m.getMessageId() == messageId) {
                return m;
            }
        }
        return null;
    }

    /** Received, unread messages of one conversation that mention the owner or everyone, oldest first. */
    static synchronized List<Message> unreadMentions(String owner, Conversation.ConversationType type,
                                                     String targetId) {
        List<Message> result = new ArrayList<>();
        for (Message m : list(owner)) {
            if (m.getConversationType() == type && TextUtils.equals(m.getTargetId(), targetId)
                    && m.getMessageDirection() == Message.MessageDirection.RECEIVE
                    && m.getReceivedStatus() != null && !m.getReceivedStatus().isRead() && mentions(m, owner)) {
                result.add(m);
            }
        }
        return result;
    }

    /** Replaces every copy of the message (same UId) with a notice whose operator is its sender. */
    static synchronized RecallNotificationMessage recall(Message message) {
        String operator = message.getSenderUserId();
        RecallNotificationMessage result = new RecallNotificationMessage(operator);
        for (Map.Entry<String, List<Message>> entry : messages.entrySet()) {
            for (Message m : entry.getValue()) {
                if (m.getUId() == null || !m.getUId().equals(message.getUId())) {
                    continue;
                }
                boolean received = m.getMessageDirection() == Message.MessageDirection.RECEIVE;
                RecallNotificationMessage notice = received ? new RecallNotificationMessage(operator) : result;
                m.setContent(notice);
                Conversation conversation = conversation(entry.getKey(), m.getConversationType(), m.getTargetId());
                if (conversation.getLatestMessageId() == m.getMessageId()) {
                    conversation.setLatestMessage(notice);
                }
                if (received) {
                    RongIMClient.recalled(entry.getKey(), m.getMessageId(), notice);
                }
            }
        }
        return result;
    }

    /** The owner's conversations, in no order. */
    static synchronized List<Conversation> conversations(String owner) {
        Map<String, Conversation> map = conversations.get(owner);
        return map == null ? new ArrayList<Conversation>() : new ArrayList<>(map.values());
    }

    /** Drops the conversation from the owner's list; its messages stay. */
    static synchronized boolean removeConversation(String owner, Conversation.ConversationType type, String targetId) {
        Map<String, Conversation> map = conversations.get(owner);
        return map != null && map.remove(type + ":" + targetId) != null;
    }

    /** Deletes the owner's messages of one conversation. */
    static synchronized boolean clearMessages(String owner, Conversation.ConversationType type, String targetId) {
        if (owner == null) {
            return false;
        }
        Iterator<Message> it = list(owner).iterator();
        while (it.hasNext()) {
            Message m = it.next();
            if (m.getConversationType() == type && TextUtils.equals(m.getTargetId(), targetId)) {
                it.remove();
            }
        }
        Map<String, Conversation> map = conversations.get(owner);
        Conversation c = map == null ? null : map.get(type + ":" + targetId);
        if (c != null) {
            c.setLatestMessage(null);
            c.setLatestMessageId(0);
            c.setUnreadMessageCount(0);
            c.setMentionedCount(0);
        }
        return true;
    }

    /** Marks the owner's received messages of one conversation read. */
    static synchronized boolean clearUnread(String owner, Conversation.ConversationType type, String targetId) {
        if (owner == null) {
            return false;
        }
        for (Message m : list(owner)) {
            if (m.getConversationType() == type && TextUtils.equals(m.getTargetId(), targetId)
                    && m.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                m.setReceivedStatus(new Message.ReceivedStatus(true));
            }
        }
        Map<String, Conversation> map = conversations.get(owner);
        Conversation c = map == null ? null : map.get(type + ":" + targetId);
        if (c != null) {
            c.setUnreadMessageCount(0);
            c.setMentionedCount(0);
        }
        return true;
    }

    static synchronized boolean setTop(String owner, Conversation.ConversationType type, String targetId,
                                       boolean top) {
        if (owner == null) {
            return false;
        }
        conversation(owner, type, targetId).setTop(top);
        return true;
    }

    static synchronized boolean saveDraft(String owner, Conversation.ConversationType type, String targetId,
                                          String draft) {
        if (owner == null) {
            return false;
        }
        conversation(owner, type, targetId).setDraft(draft);
        return true;
    }

    private static boolean mentions(Message m, String userId) {
        MentionedInfo info = m.getContent() == null ? null : m.getContent().getMentionedInfo();
        if (info == null) {
            return false;
        }
        List<String> ids = info.getMentionedUserIdList();
        return info.getType() == MentionedInfo.MentionedType.ALL || (ids != null && ids.contains(userId));
    }

    /** The owner's conversation now ends with message m. */
    private static Conversation touch(String owner, Message m) {
        Conversation c = conversation(owner, m.getConversationType(), m.getTargetId());
        c.setLatestMessageId(m.getMessageId());
        c.setLatestMessage(m.getContent());
        c.setObjectName(m.getObjectName());
        c.setSenderUserId(m.getSenderUserId());
        c.setSenderUserName(m.getContent() != null && m.getContent().getUserInfo() != null
                ? m.getContent().getUserInfo().getName() : null);
        c.setSentStatus(m.getSentStatus());
        c.setReceivedStatus(m.getReceivedStatus());
        c.setSentTime(m.getSentTime());
        c.setReceivedTime(m.getReceivedTime());
        return c;
    }

    private static Conversation conversation(String owner, Conversation.ConversationType type, String targetId) {
        Map<String, Conversation> map = conversations.get(owner);
        if (map == null) {
            map = new HashMap<>();
            conversations.put(owner, map);
        }
        Conversation c = map.get(type + ":" + targetId);
        if (c == null) {
            c = new Conversation();
            c.setConversationType(type);
            c.setTargetId(targetId);
            map.put(type + ":" + targetId, c);
        }
        return c;
    }

    private static List<Message> list(String owner) {
        List<Message> list = messages.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            if (owner != null) {
                messages.put(owner, list);
            }
        }
        return list;
    }

    private static Set<String> members(String groupId) {
        Set<String> set = groups.get(groupId);
        if (set == null) {
            set = new HashSet<>();
            groups.put(groupId, set);
        }
        return set;
    }

    private static MessageContent copy(MessageContent content) {
        if (content == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(content, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(content.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
