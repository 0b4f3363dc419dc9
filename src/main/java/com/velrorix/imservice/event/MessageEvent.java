/*
 * An event pairing a chat message with its outcome: history loaded, send acknowledged, timed out
 * or failed, or image upload finished either way.
 */
package com.velrorix.imservice.event;

import com.velrorix.DB.entity.MessageEntity;

/**
 * What became of a message sent or loaded in a chat.
 */
public class MessageEvent {
    /**
     * There is no constructor that sets the fields, so both are null until their setters run. A
     * receiver reading an unfilled event gets null.
     */
    private Event event;
    private MessageEntity messageEntity;

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setMessageEntity(MessageEntity messageEntity) {
        this.messageEntity = messageEntity;
    }

    public MessageEntity getMessageEntity() {
        return messageEntity;
    }

    public enum Event {
        HISTORY_MSG_OBTAIN,
        ACK_SEND_MESSAGE_OK,
        ACK_SEND_MESSAGE_TIME_OUT,
        ACK_SEND_MESSAGE_FAILURE,
        HANDLER_IMAGE_UPLOAD_FAILD,
        HANDLER_IMAGE_UPLOAD_SUCCESS
    }
}
