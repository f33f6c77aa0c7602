/*
 * Checks whether the system WebView can create a WebGL context by loading a tiny script page in a
 * 1x1 WebView. startActivity launches it with the enter-game flag, and onCreate arms a timeout
 * before loading the page. The page's answer comes through Probe and is moved to the main thread.
 * onProbeResult acts once, on the answer or the timeout's false, and then finishes without a
 * transition.
 */
package com.kwai.experience.game.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.kwai.experience.game.GameCompactManager;

/**
 * Invisible 1-px screen that asks the system WebView for a WebGL context, stores the answer in
 * WebglPreference and, when started from the start button, enters the game with it. No answer
 * within PROBE_TIMEOUT_MS counts as no WebGL.
 */
public class WebglTest1pxActivity extends Activity {

    private static final String EXTRA_ENTER_GAME = "extra_enter_game";
    static final long PROBE_TIMEOUT_MS = 3000;
    static final String JS_INTERFACE = "webglTest";
    /**
     * The script reports false when WebGLRenderingContext is missing, when both context names give
     * nothing, or when anything throws, and then calls onResult in every branch.
     */
    private static final String PROBE_PAGE = "<html><body><script>"
            + "var ok=false;try{var c=document.createElement('canvas');"
            + "ok=!!(window.WebGLRenderingContext&&(c.getContext('webgl')||c.getContext('experimental-webgl')));"
            + "}catch(e){ok=false;}" + JS_INTERFACE + ".onResult(ok);"
            + "</script></body></html>";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WebView mWebView;
    private boolean mEnterGame;
    /**
     * Set by the first onProbeResult that gets through, so a later call from the other source
     * returns early.
     */
    private boolean mDone;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            onProbeResult(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEnterGame = getIntent().getBooleanExtra(EXTRA_ENTER_GAME, false);

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new Probe(), JS_INTERFACE);
        FrameLayout root = new FrameLayout(this);
        root.addView(mWebView, new FrameLayout.LayoutParams(1, 1));
        setContentView(root, new ViewGroup.LayoutParams(1, 1));

        // Armed before the page loads, so a WebView that never runs the script still ends after
        // 3000 ms with false.
        mHandler.postDelayed(mTimeout, PROBE_TIMEOUT_MS);
        mWebView.loadData(PROBE_PAGE, "text/html", "utf-8");
    }

    class Probe {
        @JavascriptInterface
        public void onResult(final boolean supported) {
            // JavaScript-interface calls arrive on a WebView background thread, so the result is
            // handed to the main thread, where mDone and the timeout are used.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onProbeResult(supported);
                }
            });
        }
    }

    void onProbeResult(boolean supported) {
        // Example: if the page answers true at 1 s, that run stores true and removes the timeout.
        // If the timeout had won at 3 s, the late true would find mDone set and be ignored.
        if (mDone || isFinishing()) {
            return;
        }
        mDone = true;
        mHandler.removeCallbacks(mTimeout);
        WebglPreference.setSupportWebgl(supported);
        if (mEnterGame) {
            GameCompactManager.enterGameOnly(this, null, supported);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Keeps a pending timeout from firing after the activity is gone, and destroying the
        // WebView releases it.
        mHandler.removeCallbacks(mTimeout);
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    public static void startActivity(Activity activity, boolean enterGame) {
        Intent intent = new Intent(activity, WebglTest1pxActivity.class);
        intent.putExtra(EXTRA_ENTER_GAME, enterGame);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
