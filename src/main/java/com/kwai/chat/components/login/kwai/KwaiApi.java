/*
 * Static holder for the Kwai SDK. setApplication initializes the factory at most once, and
 * getInstance lazily creates one IKwaiAPI. A single handler slot links the response activity to
 * the active KwaiLogin. Registering a handler replaces the previous one, and notifyResponse does
 * nothing while the slot is empty.
 */
package com.kwai.chat.components.login.kwai;

import android.app.Application;

import com.kwai.opensdk.IKwaiAPI;
import com.kwai.opensdk.IKwaiResponseHandler;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.Response;

final class KwaiApi {

    private static final String TAG = "KwaiApi";

    private static IKwaiAPI sInstance;
    private static IKwaiResponseHandler sIKwaiResponseHandler;
    private static volatile boolean sInited;

    static IKwaiAPI getInstance() {
        if (sInstance == null) {
            sInstance = KwaiAPIFactory.createKwaiAPI();
        }
        return sInstance;
    }

    static void setApplication(Application application, String appSecret) {
        // The flag makes repeated calls, such as those from both KwaiLogin and the handler
        // activity, initialize the factory only on the first call.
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
        // The field is read once into a local, so a concurrent removeKwaiResponseHandler cannot
        // empty it between the check and the call.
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
