/*
 * Login provider backed by the Kwai app. The constructor initializes the SDK. _login registers
 * this object as KwaiApi's response handler and sends a LoginRequest. The result returns through
 * the handler activity into onResponse, which reports success with the returned code or maps the
 * SDK error code onto a LoginConstants value. _release unregisters the handler and drops the
 * activity reference.
 */
package com.kwai.chat.components.login.kwai;

import android.app.Activity;

import com.kwai.chat.components.login.BaseLogin;
import com.kwai.chat.components.login.LoginConstants;
import com.kwai.opensdk.IKwaiResponseHandler;
import com.kwai.opensdk.LoginRequest;
import com.kwai.opensdk.LoginResponse;
import com.kwai.opensdk.Response;

public class KwaiLogin extends BaseLogin implements IKwaiResponseHandler {

    public static final String LOGIN_TYPE = "kwai";

    public KwaiLogin(Activity activity, String appSecret) {
        super(activity);
        KwaiApi.setApplication(activity.getApplication(), appSecret);
    }

    @Override
    protected void _login() {
        KwaiApi.setIKwaiResponseHandler(KwaiLogin.this);
        // When sendRequest returns false, the failure is reported immediately as invalid app
        // state, while the handler stays registered until release.
        if (!KwaiApi.getInstance().sendRequest(mActivity,
                new LoginRequest("all", "sogame_login_kwai", "code"))) {
            onLoginFailed(LoginConstants.ERROR_CODE_INVALID_APP_STATE);
        }
    }

    @Override
    protected void _release() {
        KwaiApi.removeKwaiResponseHandler();
        mActivity = null;
    }

    @Override
    protected String getLoginType() {
        return LOGIN_TYPE;
    }

    public boolean isInstalled() {
        return KwaiApi.getInstance().isKwaiAppInstalled();
    }

    public boolean isSupported() {
        return KwaiApi.getInstance().isKwaiAppSupportAPI();
    }

    public void logOff() {
        KwaiApi.logoff();
    }

    @Override
    public void onResponse(Response response) {
        // Only LoginResponse instances reach here, because the handler activity forwards nothing
        // else through notifyResponse.
        LoginResponse loginResponse = (LoginResponse) response;
        if (loginResponse.isSuccess()) {
            // On success the authorization code returned by the SDK is passed as data, and order
            // data is null.
            onLoginSuccess(loginResponse.getCode(), null);
        } else {
            // map SDK error codes to login error codes
            switch (loginResponse.getErrorCode()) {
                case 100200101:
                    onLoginFailed(LoginConstants.ERROR_CODE_INVALID_APP_STATE);
                    break;
                case 100200106:
                    onLoginFailed(LoginConstants.ERROR_CODE_AUTH_DENIED);
                    break;
                case 109:
                    onLoginFailed(LoginConstants.ERROR_CODE_TOKEN_EXPIRED);
                    break;
                case -1:
                    onLoginCancelled(LoginConstants.CANCELLED_REASON_BY_USER);
                    break;
                // Any code other than the three listed failures and the user cancel (-1) is
                // reported as a parse failure, ERROR_CODE_FAIL_PARSE_RESPONSE (-3).
                default:
                    onLoginFailed(LoginConstants.ERROR_CODE_FAIL_PARSE_RESPONSE);
                    break;
            }
        }
    }
}
