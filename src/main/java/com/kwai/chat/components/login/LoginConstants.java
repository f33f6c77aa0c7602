/*
 * Codes passed to OnLoginListener: the negative values are failure reasons for onLoginFailed, and
 * 0 and 1 are cancellation reasons.
 */
package com.kwai.chat.components.login;

public interface LoginConstants {

    int ERROR_CODE_AUTH_DENIED = -1;
    int ERROR_CODE_EMPTY_TOKEN = -2;
    int ERROR_CODE_FAIL_PARSE_RESPONSE = -3;
    int ERROR_CODE_INVALID_APP_STATE = -4;
    int ERROR_CODE_TOKEN_EXPIRED = -5;
    int ERROR_CODE_EXCEPTION = -6;

    int CANCELLED_REASON_BY_USER = 0;
    int CANCELLED_REASON_SDK_NOT_AVAILABLE = 1;
}
