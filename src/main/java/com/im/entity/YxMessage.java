/*
 * Message subclass that parses the JSON extra of a text or image content into YxMessageExtra and
 * keeps only its type, whether it is copied from another Message or read from a Parcel. isChatType
 * combines that cached type with the conversation type and content class to decide whether a
 * message is a chat message. The two mention methods read the content's MentionedInfo for a given
 * user id.
 */
package com.im.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.util.List;

public class YxMessage extends Message {
    /**
     * Defaults to "chat", the second entry of TypeMsgContent, and stays so when the content has no
     * extra or is neither text nor image.
     */
    private String extraType = YxMessageExtra.TypeMsgContent[1];

    public YxMessage(Message msg) {
        // Copies the listed fields one by one; anything else on the source message is not carried
        // over.
        setTargetId(msg.getTargetId());
        setMessageId(msg.getMessageId());
        setSenderUserId(msg.getSenderUserId());
        setReceivedTime(msg.getReceivedTime());
        setSentTime(msg.getSentTime());
        setObjectName(msg.getObjectName());
        setContent(msg.getContent());
        setUId(msg.getUId());
        setConversationType(msg.getConversationType());
        setMessageDirection(msg.getMessageDirection());
        setReceivedStatus(msg.getReceivedStatus());
        setSentStatus(msg.getSentStatus());
        setReadReceiptInfo(msg.getReadReceiptInfo());
        setExtra(msg.getExtra());

        //解析
        String extra = "";
        if (msg.getContent() instanceof TextMessage) {
            extra = ((TextMessage) msg.getContent()).getExtra();
            String content = ((TextMessage) msg.getContent()).getContent();
        } else if (msg.getContent() instanceof ImageMessage) {
            extra = ((ImageMessage) msg.getContent()).getExtra();
        }
        // An empty or null extra keeps the default. Otherwise YxMessageExtra.obtain returns a
        // default object, whose type is also "chat", when the JSON lacks a type key or fails to
        // parse.
        if (!TextUtils.isEmpty(extra)) {
            YxMessageExtra data = YxMessageExtra.obtain(extra);
            extraType = data.getType();
        }
    }

    public YxMessage(Parcel in) {
        // The superclass reads the message fields from the parcel, and then the same extra parsing
        // as in the copy constructor sets extraType.
        super(in);

        String extra = "";
        if (getContent() instanceof TextMessage) {
            extra = ((TextMessage) getContent()).getExtra();
            String content = ((TextMessage) getContent()).getContent();
        } else if (getContent() instanceof ImageMessage) {
            extra = ((ImageMessage) getContent()).getExtra();
        }
        if (!TextUtils.isEmpty(extra)) {
            YxMessageExtra data = YxMessageExtra.obtain(extra);
            extraType = data.getType();
        }
    }

    public String getExtraType() {
        return extraType;
    }

    /**
     * 判断消息是否为聊天消息
     */
    public boolean isChatType() {
        // Private conversations always count as chat, whatever the content.
        if (getConversationType() == Conversation.ConversationType.PRIVATE) {
            return true;
        } else if (getContent() instanceof ImageMessage) {
            // Images count only when tagged "family".
            return TextUtils.equals(extraType, YxMessageExtra.TypeMsgContent[5]);
        } else if (getContent() instanceof RecallNotificationMessage) {
            // Recall notices never count.
            return false;
        } else if (getContent() instanceof TextMessage) {
            // Text counts when tagged "family", or when tagged "welcome" with the exact text
            // "family". For example, a group text tagged "chat" returns false.
            if (TextUtils.equals(extraType, YxMessageExtra.TypeMsgContent[5]))
                return true;
            if (TextUtils.equals(extraType, YxMessageExtra.TypeMsgContent[6])) {
                if (TextUtils.equals(((TextMessage) getContent()).getContent(), "family"))
                    return true;
            }
        }
        // Any other content type in a non-private conversation is not chat.
        return false;
    }

    /**
     * 判断消息是否@了该用户（@全体时不含发送者本人）
     */
    public boolean mentionUser(String uid) {
        boolean mention = false;
        // Assumes getContent() is set; a message with no mention info is never a mention.
        MentionedInfo mentionedInfo = getContent().getMentionedInfo();
        if (mentionedInfo != null) {
            // For @all, every user except the sender is mentioned: with sender "a", uid "a" gives
            // false and uid "b" gives true.
            if (mentionedInfo.getType() == MentionedInfo.MentionedType.ALL) {
                if (!TextUtils.equals(uid, getSenderUserId())) mention = true;
            } else {
                // Otherwise the user must appear in the mentioned id list; a null list means no
                // mention.
                List<String> ids = mentionedInfo.getMentionedUserIdList();
                if (ids != null && ids.contains(uid))
                    mention = true;
            }
        }
        return mention;
    }

    /**
     * 判断是否为该用户发送的@全体消息
     */
    public boolean mentionAllSend(String uid) {
        MentionedInfo mentionedInfo = getContent().getMentionedInfo();
        if (mentionedInfo != null) {
            // Only an @all message counts, and only when uid is its sender; a targeted mention
            // sent by that user returns false.
            if (mentionedInfo.getType() == MentionedInfo.MentionedType.ALL) {
                return TextUtils.equals(uid, getSenderUserId());
            }
        }
        return false;
    }

    /**
     * Builds YxMessage, so messages read back from a Parcel have extraType parsed again.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator() {
        @Override
        public YxMessage createFromParcel(Parcel source) {
            return new YxMessage(source);
        }
        @Override
        public YxMessage[] newArray(int size) {
            return new YxMessage[size];
        }
    };
}
