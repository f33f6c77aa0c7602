/*
 * Activity that the WeChat SDK returns to. It hands the incoming intent to the shared IWXAPI held
 * by WechatAPI, which calls back onReq or onResp. Each callback forwards to WechatAPI's static
 * handler and then finishes the activity. If no IWXAPI has been set, the activity finishes at
 * once.
 */
package com.kwai.chat.components.login.wechat;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录、分享等功能后返回到第三方APP，需要继承这个类
 */
public class BaseWxEntryActivity extends Activity implements
        IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WechatAPI.getInstance() != null) {
            WechatAPI.getInstance().handleIntent(getIntent(), this);
        } else {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        WechatAPI.notifyReq(req);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WechatAPI.notifyResp(resp);
        finish();
    }
}
