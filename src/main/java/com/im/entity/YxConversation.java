/*
 * Conversation subclass that copies a Rong IM conversation field by field, can be built from just
 * a type, target id and title, and restores itself from a Parcel through its own CREATOR. Its
 * equals accepts a plain target id string, another Conversation or a Message as the thing to
 * match.
 */
package com.im.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class YxConversation extends Conversation {

    public YxConversation() {
    }

    public YxConversation(Conversation data) {
        // Copies each listed field through its setter; any field not in this list keeps its
        // default in the copy.
        setConversationType(data.getConversationType());
        setTargetId(data.getTargetId());
        setConversationTitle(data.getConversationTitle());
        setUnreadMessageCount(data.getUnreadMessageCount());
        setTop(data.isTop());
        setLatestMessageId(data.getLatestMessageId());
        setReceivedStatus(data.getReceivedStatus());
        setSentStatus(data.getSentStatus());
        setReceivedTime(data.getReceivedTime());
        setSentTime(data.getSentTime());
        setObjectName(data.getObjectName());
        setSenderUserId(data.getSenderUserId());
        setSenderUserName(data.getSenderUserName());
        setLatestMessage(data.getLatestMessage());
        setDraft(data.getDraft());
        setPortraitUrl(data.getPortraitUrl());
        setNotificationStatus(data.getNotificationStatus());
        setMentionedCount(data.getMentionedCount());
    }

    public YxConversation(Parcel in) {
        super(in);
    }

    public static YxConversation obtain(Conversation.ConversationType type, String targetId, String title) {
        // Factory for a conversation known only by type, target id and title; counts, times and
        // the latest message stay at their defaults.
        YxConversation model = new YxConversation();
        model.setConversationType(type);
        model.setTargetId(targetId);
        model.setConversationTitle(title);
        return model;
    }

    @Override
    public boolean equals(Object another) {
        boolean isSame = false;

        if (another != null) {
            if (another instanceof String) {
                // A String matches on target id alone, ignoring conversation type.
                isSame = TextUtils.equals(getTargetId(), another.toString());
            } else if (another instanceof Conversation) {
                // Conversations and messages must match both type and target id; TextUtils.equals
                // treats two null ids as equal.
                Conversation data = (Conversation) another;
                if ((getConversationType() == data.getConversationType()) && TextUtils.equals(getTargetId(), data.getTargetId()))
                    isSame = true;
            } else if (another instanceof Message) {
                Message data = (Message) another;
                if ((getConversationType() == data.getConversationType()) && TextUtils.equals(getTargetId(), data.getTargetId()))
                    isSame = true;
            }
        }
        // Any other type, or null, is never equal.
        return isSame;
    }

    /**
     * Returns YxConversation instances, so conversations read back from a Parcel keep this equals
     * logic.
     */
    public static final Parcelable.Creator<Conversation> CREATOR = new Parcelable.Creator() {
        @Override
        public YxConversation createFromParcel(Parcel source) {
            return new YxConversation(source);
        }
        @Override
        public YxConversation[] newArray(int size) {
            return new YxConversation[size];
        }
    };
}
