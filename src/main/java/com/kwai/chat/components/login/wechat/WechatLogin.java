/*
 * Implements WeChat login on top of BaseLogin. The constructor creates and registers an IWXAPI and
 * publishes it through WechatAPI. _login sends a SendAuth request and, only when sending succeeds,
 * registers itself as WechatAPI's event handler. BaseWxEntryActivity forwards the reply to onResp,
 * which maps the WeChat error code onto success, failure or cancellation. _release unregisters the
 * handler. Because the IWXAPI is held statically, constructing another WechatLogin replaces the
 * one used by earlier instances.
 */
package com.kwai.chat.components.login.wechat;

import android.app.Activity;

import com.kwai.chat.components.login.BaseLogin;
import com.kwai.chat.components.login.LoginConstants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatLogin extends BaseLogin implements IWXAPIEventHandler {
    public static final String LOGIN_TYPE = "wechat";

    public WechatLogin(Activity activity, String appId) {
        super(activity);

        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(),
                appId, true);
        api.registerApp(appId);

        WechatAPI.setInstance(api);
    }

    @Override
    protected void _login() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "buff_wechat_login";
        req.transaction = "login";

        // The handler is set only when sendReq returns true. If the request is not sent, the
        // login fails at once.
        if (WechatAPI.getInstance().sendReq(req)) {
            WechatAPI.setIWXAPIEventHandler(this);
        } else {
            onLoginFailed(LoginConstants.ERROR_CODE_INVALID_APP_STATE);
        }
    }

    @Override
    protected void _release() {
        WechatAPI.removeIWXAPIEventHandler();
        mActivity = null;
    }

    @Override
    public void onReq(BaseReq req) {
        // do nothing
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only responses whose transaction equals "login", as set in _login, are handled; any
        // other response is dropped silently.
        if (resp != null && resp.transaction.equals("login")) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    onLoginFailed(LoginConstants.ERROR_CODE_AUTH_DENIED);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    onLoginCancelled(LoginConstants.CANCELLED_REASON_BY_USER);
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // On ERR_OK the response is cast to SendAuth.Resp, and its authorization code
                    // is passed as the token with no second value.
                    SendAuth.Resp response = (SendAuth.Resp) resp;
                    onLoginSuccess(response.code, null);
                    break;
                // Other error codes, such as a failed send or an unsupported request, fail the login.
                default:
                    onLoginFailed(resp.errCode);
                    break;
            }
        }
    }

    @Override
    protected String getLoginType() {
        return LOGIN_TYPE;
    }
}
