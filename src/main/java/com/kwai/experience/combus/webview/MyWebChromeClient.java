package com.kwai.experience.combus.webview;

import android.webkit.WebChromeClient;

/**
 * The app's WebChromeClient; screens override the callbacks they show (progress).
 */
public class MyWebChromeClient extends WebChromeClient {
}
