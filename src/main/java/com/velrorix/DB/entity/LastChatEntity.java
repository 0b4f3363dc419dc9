/*
 * Holds a draft: a Long id, the session key it belongs to and the unsent text, with plain getters
 * and setters and no checks.
 */
package com.velrorix.DB.entity;

/**
 * The unsent text left in a chat's input box, one per session.
 */
public class LastChatEntity {
    private Long id;
    /**
     * Names the chat the draft belongs to. This class does not keep keys unique, so one draft per
     * session depends on the code that saves it.
     */
    private String currentSessionKey;
    private String content;

    public LastChatEntity() {
    }

    public LastChatEntity(Long id, String currentSessionKey, String content) {
        this.id = id;
        this.currentSessionKey = currentSessionKey;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCurrentSessionKey() {
        return currentSessionKey;
    }

    public void setCurrentSessionKey(String currentSessionKey) {
        this.currentSessionKey = currentSessionKey;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
