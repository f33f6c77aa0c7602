/*
 * An exception that carries an int error code next to its message; callers read the code with
 * getErrorCode to branch on the kind of failure.
 */
package com.kwai.experience.combus.kwailink;

/**
 * A link reply that could not be turned into its message: -1 no reply, the server's code, -3 not
 * the expected message.
 */
public class KwaiLinkPackProcessException extends Exception {
    private final int errorCode;

    public KwaiLinkPackProcessException(int errorCode, String msg) {
        super(msg);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
