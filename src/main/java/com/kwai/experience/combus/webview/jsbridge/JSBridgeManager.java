/*
 * Routes calls between a web view and native code. Page requests arrive as URLs whose host names
 * an action, and handleJSRequestUrl looks that action up among the functions added by
 * registerJSCallFunc. Calls into script go through the IWebView given to setWebView, which must
 * run first or those calls only log an error.
 */
package com.kwai.experience.combus.webview.jsbridge;

import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.kwai.chat.components.mylogger.MyLog;

import java.util.HashMap;
import java.util.Map;

public class JSBridgeManager {
    private final static String               TAG   = "JSBridgeManager";
    private static volatile JSBridgeManager          sInstance;
    private                 IWebView mWebView;
    private                 Map<String, JSCallFunction> mJSCallFunctionMap;

    private String mJSBridgeScheme = JSBridgeConst.DEFAULT_SCHEME;

    public void setJSBridgeScheme(String scheme){
        if (!TextUtils.isEmpty(scheme)){
            mJSBridgeScheme = scheme;
        }
    }

    public String getJSBridgeScheme(){
        return mJSBridgeScheme;
    }

    public JSBridgeManager() {
        mJSCallFunctionMap = new HashMap<>();
    }


    /**
     * A null web view is ignored and keeps any earlier one. Otherwise JSCallObject is exposed to
     * page script under the native object name.
     */
    public void setWebView(IWebView webView) {
        if (webView != null) {
            mWebView = webView;
            mWebView.addJavascriptInterface(new JSCallObject(), JSBridgeConst.DEFAULT_NATIVE_OBJECT);
        }
    }

    /**
     * A null function or an empty action is dropped, and registering an action again replaces its
     * earlier function.
     */
    public void registerJSCallFunc(String action, JSCallFunction function) {
        if (TextUtils.isEmpty(action) || function == null) {
            return;
        }
        mJSCallFunctionMap.put(action, function);
    }

    public void handleJSRequestUrl(String url) {
        String action = JSBridgeUtils.getActionFromJSRequestUrl(url);
        JSCallFunction jsCallFunction = mJSCallFunctionMap.get(action);
        if (jsCallFunction != null) {
            jsCallFunction.onJSCall(url);
        } else {
            MyLog.e(TAG, "action has adapter function");
        }
    }

    public void callJSFunc(String function) {
        if (!TextUtils.isEmpty(function) && mWebView != null) {
            mWebView.evaluateJavascript(function, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            MyLog.e(TAG, "callJSFunc error");
        }
    }

    public void callJSFuncWithBack(String function, final JsCallback jsCallback) {
        if (!TextUtils.isEmpty(function) && jsCallback != null && mWebView != null) {
            mWebView.evaluateJavascript(function, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (jsCallback != null) {
                        // A string result comes back JSON-quoted, so the outer quotes are cut and
                        // every backslash is removed: a quoted {\"a\":1} becomes {"a":1}. Numbers
                        // or null pass through unchanged.
                        if (value != null && value.startsWith("\"") && value.endsWith("\"")) {
                            value = value.substring(1, value.length() - 1);
                            value = value.replaceAll("\\\\", "");
                        }
                        jsCallback.onCallback(value);
                    }
                }
            });
        } else {
            MyLog.e(TAG, "callJSFunc error");
        }
    }

    /**
     * Afterwards, script calls only log errors until setWebView runs again, and every action must
     * be registered anew.
     */
    public void destroy() {
        mJSCallFunctionMap.clear();
        mWebView = null;
        sInstance = null;
    }

    public interface IWebView {
        void addJavascriptInterface(Object object, String name);
        void evaluateJavascript(String function, ValueCallback<String> resultCallback);
    }

    public interface JsCallback {
        void onCallback(String value);
    }

}
