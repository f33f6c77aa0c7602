/*
 * Stand-in for the X5 SDK's WebChromeClient: the system WebView's chrome client.
 */
package com.tencent.smtt.sdk;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
