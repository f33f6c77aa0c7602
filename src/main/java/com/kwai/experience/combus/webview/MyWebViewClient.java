/*
 * Routes page navigations by URL. If a URL starts with the bridge's scheme after UTF-8 decoding,
 * it is handed to the JSBridgeManager and the load is cancelled; every other URL gets the default
 * WebViewClient handling. The manager is held through a weak reference, so once it has been
 * collected every URL falls through to the default.
 */
package com.kwai.experience.combus.webview;

import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.experience.combus.webview.jsbridge.JSBridgeManager;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public class MyWebViewClient extends WebViewClient {
    private static final String TAG = "MyWebViewClient";
    private WeakReference<JSBridgeManager> jsBridgeManager;

    public MyWebViewClient(JSBridgeManager jsBridgeManager) {
        this.jsBridgeManager = new WeakReference<>(jsBridgeManager);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // Decoding runs before the scheme check so that percent-encoded bridge URLs still
            // match; if decoding fails, the raw URL is checked instead.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (jsBridgeManager != null && jsBridgeManager.get() != null &&
                url.startsWith(jsBridgeManager.get().getJSBridgeScheme())) {
            jsBridgeManager.get().handleJSRequestUrl(url);
            return true;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The framework calls this request overload only from API 24 (N) upward; older versions
        // use the String overload above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String url = request.getUrl().toString();
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (jsBridgeManager != null && jsBridgeManager.get() != null &&
                    url.startsWith(jsBridgeManager.get().getJSBridgeScheme())) {
                jsBridgeManager.get().handleJSRequestUrl(url);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The finished URL is logged only when debug logging is on.
        if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, "onPageFinished url=" + url);
        }
    }
}
