/*
 * Stand-in for the X5 SDK's ValueCallback: the system WebView's callback type.
 */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
