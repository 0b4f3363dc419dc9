/*
 * Message object carrying a square-notice list type and an untyped payload.
 */
package com.velrorix.imservice.event.http;

public class HttpEvent {

    public enum Type {
        SQUARE_NOTICE_LIST_Y,
        SQUARE_NOTICE_LIST_N,
    }

    public Type type;
    public Object object;

}
