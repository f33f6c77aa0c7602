/*
 * Stand-in for the maker's closed OpenSDK: the reply to a {@link LoginRequest}; an error code of
 * {@link #ERROR_CODE_SUCCESS} carries the authorization code.
 */
package com.kwai.opensdk;

public class LoginResponse extends Response {
    public static final int ERROR_CODE_SUCCESS = 1;

    private final int mErrorCode;
    private final String mCode;

    public LoginResponse(int errorCode, String code) {
        mErrorCode = errorCode;
        mCode = code;
    }

    public boolean isSuccess() {
        return mErrorCode == ERROR_CODE_SUCCESS;
    }

    public String getCode() {
        return mCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
