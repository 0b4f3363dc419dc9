/*
 * Event naming which role detail changed; the second constructor also carries new plot text, which
 * stays null otherwise.
 */
package com.velrorix.newdevelop.event;

public class AuthChatModifyEvent {
    public Type type;
    public String plotContent;

    public AuthChatModifyEvent(Type type) {
        this.type = type;
    }

    public AuthChatModifyEvent(Type type, String plotContent) {
        this.type = type;
        this.plotContent = plotContent;
    }

    public enum  Type{
        MODIFY_ROLENAME,
        MODIFY_PROTRAIT,
        MODIFY_PLOT;
    }
}
