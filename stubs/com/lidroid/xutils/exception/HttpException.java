// Stand-in for xUtils 2 (com.lidroid.xutils, served by no registry): a failed request (I/O error or a
// non-2xx status, whose code starts the message).
package com.lidroid.xutils.exception;

/**
 * Has no status-code field here, so the code is only in the message; xUtils 2's HttpException also
 * gives it through getExceptionCode.
 */
public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
