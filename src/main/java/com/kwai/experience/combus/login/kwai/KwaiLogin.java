/*
 * Runs Kwai authorization login on top of BaseLogin. _login registers this object as KwaiApi's
 * response handler and sends a request asking for an authorization code. The result arrives later
 * through the handler activity, and onResponse maps it to BaseLogin's success, cancel or failure
 * callbacks. _release unregisters the handler and drops the activity reference.
 */
package com.kwai.experience.combus.login.kwai;

import android.app.Activity;

import com.kwai.chat.components.login.BaseLogin;
import com.kwai.chat.components.login.LoginConstants;
import com.kwai.opensdk.IKwaiAPI;
import com.kwai.opensdk.IKwaiResponseHandler;
import com.kwai.opensdk.LoginRequest;
import com.kwai.opensdk.LoginResponse;
import com.kwai.opensdk.Response;

public class KwaiLogin extends BaseLogin implements IKwaiResponseHandler {

    public static final String LOGIN_TYPE = "kwai";

    public KwaiLogin(Activity activity, String appId) {
        super(activity);
        KwaiApi.setApplication(activity.getApplication(), appId);
    }

    @Override
    protected void _login() {
        // Must be registered before sending, because the response can reach this object only
        // through KwaiApi.notifyResponse.
        KwaiApi.setIKwaiResponseHandler(this);
        IKwaiAPI kwaiAPI = KwaiApi.getInstance();
        LoginRequest loginRequest = new LoginRequest("user_info", "liveshow_login_kwai", "code");
        boolean isSent = kwaiAPI.sendRequest(mActivity, loginRequest);
        if (!isSent) {
            // kwai api 返回的回调不是 mActivity 的回调
            // 只有在 sendRequest 失败时, 再回调
            onLoginFailed(LoginConstants.ERROR_CODE_INVALID_APP_STATE);
        }
    }

    @Override
    protected void _release() {
        KwaiApi.removeKwaiResponseHandler();
        mActivity = null;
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
        // The cast holds because the handler activity forwards only LoginResponse objects.
        LoginResponse kwaiResponse = (LoginResponse) response;
        if (kwaiResponse.isSuccess()) {
            // On success the authorization code is passed as the first argument and null as the
            // second.
            onLoginSuccess(kwaiResponse.getCode(), null);
        } else {
            switch (kwaiResponse.getErrorCode()) {
                case -1:
                    onLoginCancelled(LoginConstants.CANCELLED_REASON_BY_USER);
                    break;
                case 109:
                    onLoginFailed(LoginConstants.ERROR_CODE_TOKEN_EXPIRED);
                    break;
                case 100200101:
                    onLoginFailed(LoginConstants.ERROR_CODE_INVALID_APP_STATE);
                    break;
                case 100200106:
                    onLoginFailed(LoginConstants.ERROR_CODE_AUTH_DENIED);
                    break;
                // Any code not listed above, such as an unmapped server error, is reported as a
                // response-parse failure.
                default:
                    onLoginFailed(LoginConstants.ERROR_CODE_FAIL_PARSE_RESPONSE);
            }
        }
    }

    @Override
    protected String getLoginType() {
        return LOGIN_TYPE;
    }
}
