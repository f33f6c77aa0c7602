/*
 * Static holder shared by WechatLogin and BaseWxEntryActivity. WechatLogin stores the IWXAPI here
 * and, while a login is pending, registers itself as the event handler. The entry activity reads
 * the IWXAPI and forwards its callbacks here. Only one handler is held at a time, so each
 * setIWXAPIEventHandler call replaces the previous handler.
 */
package com.kwai.chat.components.login.wechat;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信相关接口单例
 */
class WechatAPI {

    private static IWXAPI sInstance;

    private static IWXAPIEventHandler sIWXAPIEventHandler;

    static IWXAPI getInstance() {
        return sInstance;
    }

    static void setInstance(IWXAPI api) {
        sInstance = api;
    }

    static void setIWXAPIEventHandler(IWXAPIEventHandler handler) {
        sIWXAPIEventHandler = handler;
    }

    static void removeIWXAPIEventHandler() {
        sIWXAPIEventHandler = null;
    }

    static void notifyReq(BaseReq req) {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        IWXAPIEventHandler handler = sIWXAPIEventHandler;
        if (handler != null) {
            handler
                    .onReq(req);
        }
    }

    static void notifyResp(BaseResp resp) {
        IWXAPIEventHandler handler = sIWXAPIEventHandler;
        if (handler != null) {
            handler
                    .onResp(resp);
        }
    }
}
