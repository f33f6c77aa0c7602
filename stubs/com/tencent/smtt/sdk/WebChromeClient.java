package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 SDK's WebChromeClient: the system WebView's chrome client.
 */
public class WebChromeClient extends android.webkit.WebChromeClient {
}
