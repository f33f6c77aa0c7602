/*
 * Wraps the Tencent QQ SDK as a BaseLogin. The constructor creates the SDK instance and one
 * listener. _login starts authorization with the chosen scope. The listener turns each SDK
 * callback into onLoginSuccess, onLoginFailed or onLoginCancelled. A completed response is parsed
 * with Gson into QQLoginInfo, and only its access token is passed on. _release nulls the SDK
 * instance, the listener and the activity, so a _login after it would dereference a null instance.
 * getLoginListener returns that same listener object to callers.
 */
package com.kwai.chat.components.login.qq;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kwai.chat.components.login.BaseLogin;
import com.kwai.chat.components.login.LoginConstants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQLogin extends BaseLogin {
    public static final String LOGIN_TYPE = "qq";

    public static final String SCOPE_ALL = "all";
    public static final String SCOPE_GET_USER_INFO = "get_user_info";

    private Tencent mInstance;
    private IUiListener mLoginListener;
    /**
     * A null or empty scope passed to the constructor keeps get_user_info; any non-empty value,
     * such as "all", replaces it.
     */
    private String mScope = SCOPE_GET_USER_INFO;

    public QQLogin(Activity activity, String appId, String scope) {
        super(activity);
        if (!TextUtils.isEmpty(scope)) {
            mScope = scope;
        }
        mInstance = Tencent.createInstance(appId, activity.getApplicationContext());
        mLoginListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (response != null) {
                    try {
                        // response.toString() is parsed as JSON; a malformed string throws
                        // JsonSyntaxException, which is reported as a parse failure below.
                        QQLoginInfo info = new Gson().fromJson(response.toString(), QQLoginInfo.class);
                        // A response with a missing or empty access_token fails with
                        // ERROR_CODE_EMPTY_TOKEN instead of succeeding.
                        if (!TextUtils.isEmpty(info.accessToken)) {
                            onLoginSuccess(info.accessToken, null);
                        } else {
                            // no access token in the response
                            onLoginFailed(LoginConstants.ERROR_CODE_EMPTY_TOKEN);
                        }
                    } catch (JsonSyntaxException e) {
                        onLoginFailed(LoginConstants.ERROR_CODE_FAIL_PARSE_RESPONSE);
                    }
                } else {
                    onLoginFailed(LoginConstants.ERROR_CODE_FAIL_PARSE_RESPONSE);
                }
            }

            @Override
            public void onError(UiError uiError) {
                // The SDK's own error code is forwarded unchanged, so failure codes may come from
                // LoginConstants or from the SDK.
                onLoginFailed(uiError.errorCode);
            }

            @Override
            public void onCancel() {
                onLoginCancelled(LoginConstants.CANCELLED_REASON_BY_USER);
            }
        };
    }

    @Override
    protected void _login() {
        mInstance.login(mActivity, mScope, mLoginListener);
    }

    @Override
    protected void _release() {
        mLoginListener = null;
        mInstance = null;
        mActivity = null;
    }

    public IUiListener getLoginListener() {
        return mLoginListener;
    }

    @Override
    protected String getLoginType() {
        return LOGIN_TYPE;
    }
}
