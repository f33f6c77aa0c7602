/*
 * Stand-in (maker's security SDK): an init failure with its error code.
 */
package com.kuaishou.android.security.ku;

public class KSException extends Exception {

    private final int mErrorCode;

    public KSException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
