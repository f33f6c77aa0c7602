/*
 * Object exposed to page script; its single error method only logs and returns null.
 */
package com.kwai.experience.combus.webview.jsbridge;

import android.webkit.JavascriptInterface;

import com.kwai.chat.components.mylogger.MyLog;

public class JSCallObject {
    @JavascriptInterface
    public String error() {
        MyLog.e("JSCallObject", "call js function error");
        return null;
    }
}
