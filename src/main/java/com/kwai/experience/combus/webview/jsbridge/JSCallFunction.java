/*
 * Handler for one bridge action; it receives the full request URL, parameters included.
 */
package com.kwai.experience.combus.webview.jsbridge;

public interface JSCallFunction {
    void onJSCall(String url);
}
