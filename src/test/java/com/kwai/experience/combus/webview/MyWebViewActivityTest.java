/*
 * Checks MyWebViewActivity: loading the page, title and close button state, jsbridge URLs handled
 * by the WebViewClient, native-to-page calls, the offline empty view with tap-to-reload, reloading
 * on a new intent, and JSBridgeManager unquoting the page's answers. open launches the screen
 * through MyWebViewActivity.show and builds it from the intent that was started. setOnline
 * switches the shadow connectivity state, which the activity reads before loading.
 */
package com.kwai.experience.combus.webview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.kwai.experience.combus.CombusTestEnv;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.webview.jsbridge.JSBridgeManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewActivityTest {
    /**
     * The page address used by every test in this class.
     */
    private static final String URL = "https://web.example/about/episode/policy";

    private Application mApp;

    @Before
    public void setUp() {
        mApp = CombusTestEnv.init();
    }

    /**
     * show starts the activity from the Application; the intent it started is taken back and used
     * to build the activity.
     */
    private MyWebViewActivity open(String url) {
        MyWebViewActivity.show(mApp, "协议", url);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        return Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
    }

    /**
     * Online is a connected Wi-Fi network; offline is no active network at all.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    private static ShadowWebView web(MyWebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view));
    }

    @Test
    public void loadsThePageAndTheBridgeCallsReachTheScreen() throws Exception {
        MyWebViewActivity activity = open(URL);
        ShadowWebView web = web(activity);
        assertEquals(URL, web.getLastLoadedUrl());
        assertEquals("协议", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The close button stays hidden on the first page.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_close).getVisibility());

        WebView view = (WebView) activity.findViewById(R.id.web_view);
        WebViewClient client = web.getWebViewClient();
        View titleBar = activity.findViewById(R.id.title_bar);
        // A page URL with hidebar=1 hides the title bar as soon as the page starts.
        client.onPageStarted(view, URL + "?hidebar=1", null);
        assertEquals(View.GONE, titleBar.getVisibility());
        // A jsbridge URL is handled by the screen, so true is returned and the WebView never loads
        // it; navigationBar with visible=1 shows the bar again.
        assertTrue(client.shouldOverrideUrlLoading(view, "jsbridge://navigationBar?visible=1"));
        assertEquals(View.VISIBLE, titleBar.getVisibility());

        // native to page: the call goes out through evaluateJavascript
        activity.onOauthGrant(new JSONObject("{\"code\":\"c1\"}"), "onGrant");
        // The JSON object is passed as the single argument of the named page function.
        assertEquals("javascript:onGrant({\"code\":\"c1\"})", web.getLastEvaluatedJavascript());

        assertTrue(client.shouldOverrideUrlLoading(view, "jsbridge://finish"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answersFromThePageComeBackUnquoted() {
        final List<String> scripts = new ArrayList<>();
        final List<String> answers = new ArrayList<>();
        // A fake IWebView records each script and answers at once with a JSON-encoded string.
        JSBridgeManager bridge = new JSBridgeManager();
        bridge.setWebView(new JSBridgeManager.IWebView() {
            @Override
            public void addJavascriptInterface(Object object, String name) {
            }

            @Override
            public void evaluateJavascript(String function, ValueCallback<String> resultCallback) {
                scripts.add(function);
                // The page's answer is the JSON string literal containing a"b with an escaped
                // quote, and the bridge hands back the plain text a"b.
                resultCallback.onReceiveValue("\"a\\\"b\"");
            }
        });
        bridge.callJSFuncWithBack("javascript:echo()", answers::add);
        assertEquals("javascript:echo()", scripts.get(0));
        assertEquals("a\"b", answers.get(0));
    }

    @Test
    public void offlineShowsTheEmptyViewAndReloadsOnTap() {
        setOnline(false);
        MyWebViewActivity activity = open(URL);
        // Offline, the activity never loads the URL and shows the empty view with the network
        // failure tip.
        assertNull(web(activity).getLastLoadedUrl());
        View empty = activity.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("网络请求失败", ((TextView) empty.findViewById(R.id.tv_tip)).getText().toString());

        setOnline(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a tap, not a double tap
        // A tap while online loads the same URL and hides the empty view.
        empty.findViewById(R.id.tv_action).performClick();
        assertEquals(URL, web(activity).getLastLoadedUrl());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void reopenedOnlineAfterAnOfflineStartShowsThePage() {
        setOnline(false);
        MyWebViewActivity.show(mApp, "协议", URL);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        ActivityController<MyWebViewActivity> controller = Robolectric.buildActivity(MyWebViewActivity.class, intent).setup();
        setOnline(true);
        // The activity started offline with an empty view; the new intent arriving while online
        // loads the page and hides that view.
        controller.newIntent(intent);
        assertEquals(URL, web(controller.get()).getLastLoadedUrl());
        assertEquals(View.GONE, controller.get().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void aLinkWithABarePercentSignLoadsAsAPage() {
        MyWebViewActivity activity = open(URL);
        WebView view = (WebView) activity.findViewById(R.id.web_view);
        // A percent sign not followed by two hex digits must not break URL handling; false means
        // the WebView loads the link as an ordinary page.
        assertFalse(web(activity).getWebViewClient().shouldOverrideUrlLoading(view, URL + "?off=50%"));
    }
}
