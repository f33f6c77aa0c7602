/*
 * Keeps process-wide Kwai SDK state in static fields: a one-time init guard, a lazily created API
 * object, and the single handler that login responses are routed to. Each caller in these files
 * calls setApplication before getInstance. notifyResponse and logoff do nothing when their target
 * is null.
 */
package com.kwai.experience.combus.login.kwai;

import android.app.Application;

import com.kwai.opensdk.IKwaiAPI;
import com.kwai.opensdk.IKwaiResponseHandler;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.Response;

/**
 * 快手登录单例
 */
final class KwaiApi {
    private static final String TAG = "KwaiApi";

    /**
     * Set only after init returns without throwing, so a failed init is retried on the next call.
     */
    private static volatile boolean sInited = false;

    private static IKwaiAPI sInstance;

    private static IKwaiResponseHandler sIKwaiResponseHandler;

    static IKwaiAPI getInstance() {
        if (sInstance == null) {
            sInstance = KwaiAPIFactory.createKwaiAPI();
        }
        return sInstance;
    }

    static void setApplication(Application application, String appSecret) {
        if (!sInited) {
            KwaiAPIFactory.init(application, appSecret);
            sInited = true;
        }
    }

    static void setIKwaiResponseHandler(IKwaiResponseHandler iKwaiResponseHandler) {
        sIKwaiResponseHandler = iKwaiResponseHandler;
    }

    static void removeKwaiResponseHandler() {
        sIKwaiResponseHandler = null;
    }

    static void notifyResponse(Response response) {
        // Copied to a local once, so a concurrent removeKwaiResponseHandler cannot null it between
        // the check and the call.
        IKwaiResponseHandler handler = sIKwaiResponseHandler;
        if (handler != null) {
            handler.onResponse(response);
        }
    }

    static void logoff() {
        IKwaiAPI instance = sInstance;
        if (instance != null) {
            instance.logoff();
        }
    }

}
