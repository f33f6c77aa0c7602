/*
 * Exception that carries the link's error code; the message joins code and text, e.g.
 * "errorCode=-5, msg=timeout".
 */
package com.kwai.chat.kwailink.base;

/**
 * A failed send, with the link's error code (negative: the link or the client; positive: the
 * server).
 */
public class KwaiLinkException extends Exception {
    private final int errorCode;

    public KwaiLinkException(int errorCode, String msg) {
        super("errorCode=" + errorCode + ", msg=" + msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
