/*
 * Hosts one web page in a screen with its own title bar, a status-bar spacer view and an empty
 * view that appears when there is no network. onCreate and onNewIntent both read the URL, title
 * and share/close flags from the Intent, refresh the title bar, and then either load the page or
 * show the empty view; the static show methods build that Intent. One JSBridgeManager is shared by
 * the WebView client, the JS call handlers registered here and the presenter, so page scripts can
 * toggle the title bar, go back or close the screen through bridge URLs. Back presses go to the
 * top back-stack fragment first, then to the WebView history, and only then finish the activity.
 */
package com.kwai.experience.combus.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.chat.components.appbiz.ScreenCompat;
import com.kwai.chat.components.appbiz.click.AvoidFastDoubleClickViewOnClickListener;
import com.kwai.chat.components.appbiz.release.V2ReleaseChannelManager;
import com.kwai.chat.components.appbiz.statusbar.StatusBarManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.commonview.AndroidBug5497Workaround;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.chat.components.utils.ConvertUtils;
import com.kwai.chat.components.utils.NetworkUtils;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.base.DeviceIdManager;
import com.kwai.experience.combus.ui.BaseFragmentActivity;
import com.kwai.experience.combus.ui.view.GlobalEmptyView;
import com.kwai.experience.combus.webview.jsbridge.JSBridgeConst;
import com.kwai.experience.combus.webview.jsbridge.JSBridgeManager;
import com.kwai.experience.combus.webview.jsbridge.JSBridgeUtils;
import com.kwai.experience.combus.webview.jsbridge.JSCallConst;
import com.kwai.experience.combus.webview.jsbridge.JSCallFunction;
import com.kwai.experience.combus.webview.jsbridge.JSFunctionBuilder;
import com.kwai.experience.combus.webview.presenter.IWebViewBridge;
import com.kwai.experience.combus.webview.presenter.WebViewPresenter;

import java.util.Map;

import org.json.JSONObject;

public class MyWebViewActivity extends BaseFragmentActivity implements View.OnClickListener, IWebViewBridge {
    private static final String TAG = "MyWebViewActivity";

    /**
     * Extra keys written by show and read back by processIntent; the two must use the same keys.
     */
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_WEBVIEW_URL = "EXTRA_WEBVIEW_URL";
    private static final String EXTRA_ENABLE_SHARE = "enableShare";
    private static final String EXTRA_ENABLE_CLOSE = "enableClose";

    protected ProgressBar progressBar;
    protected WebView mWebView;
    protected String mUrl;
    protected String mOwnerTitle;
    private ImageView mClose;
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitle;
    private RelativeLayout mTitleBar;
    private GlobalEmptyView mEmptyView;
    private View mTopHeadView;
    /**
     * Sampled on create, on a new intent and on each empty-view retry; updateTitleBar only applies
     * the intent title while this is true.
     */
    private boolean mHasNetwork;
    private boolean mEnableShare = false;
    private boolean mEnableClose = false;
    private String mGetCookieJsMethod;
    private JSBridgeManager mJSBridgeManager = new JSBridgeManager();
    /**
     * Built in a field initializer, so mJSBridgeManager must be declared and assigned above it for
     * the presenter to get the same manager that initWebView and initJSCallFunction configure.
     */
    private WebViewPresenter mPresenter = new WebViewPresenter(this, mJSBridgeManager);


    @Override
    protected int getBgColor() {
        return getResources().getColor(R.color.white);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        StatusBarManager.setTranslucentStatusOnEnable(this);
        StatusBarManager.setStatusBarDarkMode(MyWebViewActivity.this, true);
        // initView must run before initWebView and updateTitleBar because both use the views it
        // looks up; handlers are registered before any page loads so that early bridge calls find
        // them.
        initView();
        initWebView();
        initJSCallFunction();
        mHasNetwork = NetworkUtils.hasNetwork(this);
        processIntent(getIntent());
        updateTitleBar();
        if (mHasNetwork) {
            loadPage();
        } else {
            showEmptyView();
        }
        AndroidBug5497Workaround.assistActivity(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mHasNetwork = NetworkUtils.hasNetwork(this);
        processIntent(intent);
        updateTitleBar();
        if (mHasNetwork) {
            loadPage();
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            showEmptyView();
        }
    }

    /**
     * All four fields are overwritten on every call, so a new intent that lacks an extra resets
     * that field to null or false; a null intent keeps the previous values.
     */
    protected void processIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        mUrl = intent.getStringExtra(EXTRA_WEBVIEW_URL);
        mOwnerTitle = intent.getStringExtra(EXTRA_TITLE);
        mEnableShare = intent.getBooleanExtra(EXTRA_ENABLE_SHARE, false);
        mEnableClose = intent.getBooleanExtra(EXTRA_ENABLE_CLOSE, false);
    }

    private void initView() {
        progressBar = findViewById(R.id.progressBar);
        mWebView = findViewById(R.id.web_view);
        mTopHeadView = findViewById(R.id.top_head);
        showTopHead();
        mTitleBar = findViewById(R.id.title_bar);
        mLeftBtn = findViewById(R.id.iv_left);
        mRightBtn = findViewById(R.id.iv_right);
        mTitle = findViewById(R.id.title);
        mClose = findViewById(R.id.iv_close);
        mTitle.getPaint().setFakeBoldText(true);
        mLeftBtn.setOnClickListener(this);
        mClose.setOnClickListener(this);
    }

    /**
     * With translucent status on, the spacer is sized to the full screen width by the status bar
     * height so that it fills the status bar area above the title bar.
     */
    private void showTopHead() {
        if (StatusBarManager.enableTranslucentStatus()) {
            mTopHeadView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ScreenCompat.getScreenWidth(), AndroidUtils.getStatusBarHeight(this));
            mTopHeadView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Keeps the spacer in step with the title bar: it is visible only when translucent status is
     * on and isShow is true, and gone in every other case.
     */
    private void updateTopHead(boolean isShow) {
        if (StatusBarManager.enableTranslucentStatus() && isShow) {
            mTopHeadView.setVisibility(View.VISIBLE);
        } else {
            mTopHeadView.setVisibility(View.GONE);
        }
    }

    /**
     * The title is set only when online and non-empty; otherwise it keeps its previous text, and
     * onPageFinished may later replace it with the page's own title. Share and close controls are
     * reset on every call, so a reused activity does not carry over the previous intent's state.
     */
    private void updateTitleBar() {
        if (mHasNetwork) {
            if (!TextUtils.isEmpty(mOwnerTitle)) {
                mTitle.setText(mOwnerTitle);
            }
        }
        if (mEnableShare) {
            mRightBtn.setImageResource(R.drawable.navi_icon_share_normal);
            mRightBtn.setOnClickListener(this);
        } else {
            // Resource id 0 clears the image, and removing the listener stops the empty button
            // from reacting to taps.
            mRightBtn.setImageResource(0);
            mRightBtn.setOnClickListener(null);
        }
        if (!mEnableClose) {
            mClose.setVisibility(View.GONE);
        } else {
            mClose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The empty view is looked up on first use and then reused; its retry listener is installed
     * again on every call.
     */
    private void showEmptyView() {
        if (mEmptyView == null) {
            mEmptyView = findViewById(R.id.empty_view);
        }
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.showEmptyMsg(getString(R.string.web_request_failed), getString(R.string.web_click_refresh));
        mEmptyView.setOnActionClickListener(new AvoidFastDoubleClickViewOnClickListener() {
            @Override
            public void onAvoidFastDoubleClick(View v) {
                // The network is checked again on retry; while still offline nothing changes and
                // the empty view stays visible.
                mHasNetwork = NetworkUtils.hasNetwork(GlobalData.app());
                if (mHasNetwork) {
                    loadPage();
                    if (!TextUtils.isEmpty(mOwnerTitle)) {
                        mTitle.setText(mOwnerTitle);
                        mTitle.getPaint().setFakeBoldText(true);
                    }
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * JavaScript must be enabled for the bridge to work. Web contents debugging is turned on only
     * from KitKat upward, and only in debug builds.
     */
    private void initWebView() {
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // Appends a fixed suffix, with no separator, to the WebView's default user agent string.
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + "exampleco-episode-an");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && V2ReleaseChannelManager.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Passing false clears only the in-memory cache and leaves disk cache files in place.
        mWebView.clearCache(false);
        mWebView.setWebViewClient(getWebViewClient());
        mWebView.setWebChromeClient(getWebChromeClient());
        // The bridge reaches the WebView only through this adapter, which passes both calls
        // through unchanged.
        mJSBridgeManager.setWebView(new JSBridgeManager.IWebView() {
            @SuppressLint("JavascriptInterface")
            @Override
            public void addJavascriptInterface(Object object, String name) {
                mWebView.addJavascriptInterface(object, name);
            }

            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                mWebView.evaluateJavascript(script, resultCallback);
            }
        });
    }

    private MyWebViewClient getWebViewClient() {
        return new MyWebViewClient(mJSBridgeManager) {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs before the parent handler, so the title bar and status bar style follow the
                // new URL's query parameters as soon as navigation starts.
                checkHideNavigationBar(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A non-empty page title replaces the title that came with the intent.
                if (!TextUtils.isEmpty(view.getTitle())) {
                    mTitle.setText(view.getTitle());
                }
                super.onPageFinished(view, url);
            }
        };
    }

    private MyWebChromeClient getWebChromeClient() {
        return new MyWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar == null) {
                    return;
                }
                // A progress of 100 hides the bar; any lower value, for example 40, shows the bar
                // at that position.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        };
    }

    /**
     * Registers handlers that the bridge dispatches to by name when a page loads a bridge-scheme
     * URL; each handler receives the full request URL.
     */
    private void initJSCallFunction() {
        mJSBridgeManager.registerJSCallFunc(JSCallConst.JS_CALL_NATIVE_NAVIGATION_BAR, new JSCallFunction() {
            @Override
            public void onJSCall(String url) {
                Map<String, String> params = JSBridgeUtils.getParamsFromJSRequestUrl(url);
                if (params == null) {
                    return;
                }
                // Only visible=1 shows the title bar and spacer; any other value, such as
                // visible=0 or visible=2, hides both.
                int visible = ConvertUtils.getInt(params.get("visible"));
                if (1 == visible) {
                    mTitleBar.setVisibility(View.VISIBLE);
                    updateTopHead(true);
                } else {
                    mTitleBar.setVisibility(View.GONE);
                    updateTopHead(false);
                }
            }
        });

        mJSBridgeManager.registerJSCallFunc(JSCallConst.JS_CALL_NATIVE_GO_BACK, new JSCallFunction() {
            @Override
            public void onJSCall(String requestUrl) {
                // Goes through onBackPressed, so fragments and WebView history are checked before
                // the screen closes.
                onBackPressed();
            }
        });

        mJSBridgeManager.registerJSCallFunc(JSCallConst.JS_CALL_NATIVE_FINISH, new JSCallFunction() {
            @Override
            public void onJSCall(String requestUrl) {
                finish();
            }
        });
    }

    /**
     * When the URL is null or empty nothing is loaded and the WebView stays as it is.
     */
    private void loadPage() {
        if (!TextUtils.isEmpty(mUrl)) {
            // The feedback page needs the session cookies set before loading
            if (mUrl.equals(JSBridgeConst.URL_FEEDBACK)) {
                setCookie(mUrl);
            }
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Writes each value as its own cookie on the domain taken from the URL, then syncs so the
     * cookies are stored before loadUrl runs. CookieSyncManager.createInstance has to be called
     * before getInstance.
     */
    private void setCookie(String url) {
        CookieSyncManager.createInstance(this);
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        String domain = JSBridgeUtils.getDomainFromUrl(url);
        manager.setCookie(domain, "episode.api_st=" + MyAccountManager.getInstance().getServiceToken());
        manager.setCookie(domain, "did=" + DeviceIdManager.getSoftDeviceId());
        manager.setCookie(domain, "userId=" + MyAccountManager.getInstance().getUserId());
        manager.setCookie(domain, "mod=" + Build.MODEL);
        manager.setCookie(domain, "sys=ANDROID_" + Build.VERSION.RELEASE);
        manager.setCookie(domain, "appver=" + getVersionName(this));
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Reads the app's versionName from the package manager; on any exception it prints the stack
     * trace and returns null.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            onBackPressed();
        } else if (v.getId() == R.id.iv_right) {

        } else if (v.getId() == R.id.iv_close) {
            this.finish();
        }
    }


    /**
     * Reads hidebar and lightstatusbar from the URL's query parameters, and returns before
     * touching either setting when no parameters can be parsed. For example, hidebar=1 hides the
     * title bar and spacer while hidebar=0 shows them; lightstatusbar=0 selects dark status-bar
     * mode and any other value turns dark mode off.
     */
    private void checkHideNavigationBar(String requestUrl) {
        if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, "checkHideNavigationBar");
        }
        Map<String, String> params = JSBridgeUtils.getParamsFromJSRequestUrl(requestUrl);
        if (params == null) {
            return;
        }
        int hideBar = ConvertUtils.getInt(params.get("hidebar"));
        if (mTitleBar != null) {
            if (hideBar != 0) {
                mTitleBar.setVisibility(View.GONE);
                updateTopHead(false);
            } else {
                mTitleBar.setVisibility(View.VISIBLE);
                updateTopHead(true);
            }
        }
        int lightStatusBar = ConvertUtils.getInt(params.get("lightstatusbar"));
        StatusBarManager.setStatusBarDarkMode(MyWebViewActivity.this, lightStatusBar == 0);
    }

    @Override
    public void onOauthGrant(JSONObject data, String method) {
        dismissProgressDialog();
        String callbackMethod = new JSFunctionBuilder().setMethod(method)
                .addParam(data, JSONObject.class).build();
        mJSBridgeManager.callJSFuncWithBack(callbackMethod, new JSBridgeManager.JsCallback() {
            @Override
            public void onCallback(String value) {

            }
        });
    }


    @Override
    public void onBackPressed() {
        // The top back-stack fragment gets the press first: if it can be found by its entry name
        // and its onBackKeyPressed returns true, the press is consumed. Otherwise the WebView
        // steps back through its history, and the activity finishes only when there is no history
        // left.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            if (!TextUtils.isEmpty(tag)) {
                Fragment fragment = fm.findFragmentByTag(tag);
                if (null != fragment && fragment instanceof BackKeyPressedListener) {
                    if (((BackKeyPressedListener) fragment).onBackKeyPressed()) {
                        return;
                    }
                }
            }
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the bridge, then detaches the WebView from its parent before clearing, blanking
        // and destroying it. An IllegalArgumentException during this teardown is caught and
        // ignored, and the field is set to null in either case.
        super.onDestroy();
        mJSBridgeManager.destroy();
        if (mWebView != null) {
            try {
                if (mWebView.getParent() != null) {
                    ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                }
                mWebView.clearHistory();
                mWebView.clearCache(true);
                mWebView.loadUrl("about:blank");
                mWebView.freeMemory();
                mWebView.destroy();
            } catch (IllegalArgumentException e) {
            }
            mWebView = null;
        }
    }

    /**
     * Does nothing once onDestroy has set the WebView to null.
     */
    private void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * Opens the page with the share and close controls turned off.
     */
    public static void show(Context context, String title, String url) {
        show(context, title, url, false, false);
    }

    public static void show(Context context, String title, String url, boolean enableShare, boolean enableClose) {
        Intent intent = new Intent(context, MyWebViewActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // CLEAR_TOP also closes any activities above an existing instance of this screen in that
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_WEBVIEW_URL, url);
        intent.putExtra(EXTRA_ENABLE_SHARE, enableShare);
        intent.putExtra(EXTRA_ENABLE_CLOSE, enableClose);
        context.startActivity(intent);
    }

    /**
     * Gives the presenter access to the hosting activity through the IWebViewBridge interface.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
