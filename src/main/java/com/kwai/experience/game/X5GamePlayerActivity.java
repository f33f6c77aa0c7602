/*
 * Runs an interactive story game inside an X5 WebView, loading either a URL passed in the intent
 * or the bundled asset game, which resumes from saved progress. Page script sends JSON messages
 * through the "bridge" object. They are handled on the UI thread, where they drive the loading
 * overlay, launch ads, move between chapters, record progress and log choices. Progress waits in a
 * volatile field until onStop writes it to preferences, while choices are written as soon as they
 * are clicked. The WebView is created in onCreate if X5 is already initialized, or later when
 * X5InitFinishedEvent arrives. Ad completion travels from a broadcast, through the event bus, and
 * back into the page as JavaScript.
 */
package com.kwai.experience.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.kwai.chat.components.appbiz.release.V2ReleaseChannelManager;
import com.kwai.chat.components.appbiz.statusbar.StatusBarManager;
import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.components.utils.DisplayUtils;
import com.kwai.chat.components.utils.PreferenceUtils;
import com.kwai.experience.combus.advertisement.AdsShowActivity;
import com.kwai.experience.combus.advertisement.event.MyAdEvent;
import com.kwai.experience.combus.statistic.StatisticUtils;
import com.kwai.experience.combus.ui.BaseActivity;
import com.kwai.experience.combus.ui.tint.TintImageView;
import com.kwai.experience.game.consts.JsBridgeKey;
import com.kwai.experience.game.consts.StatisticsKey;
import com.kwai.experience.game.preference.GamePreference;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Activity for game player by X5 WebView
 */

public class X5GamePlayerActivity extends BaseActivity {

    /**
     * Intent extra for the game URL; when it is absent or empty the activity plays the bundled
     * local game instead.
     */
    private static final String EXTRA_URL = "extra_url";

    /**
     * Preference key holding the raw onProgress bridge message; its param object supplies the
     * chapter and recovery index on the next local launch.
     */
    private static final String SP_KEY_SAVE_PROCESS = "sp_key_save_process";
    /**
     * Preference key holding the raw choice-click bridge message, read back only to fill the exit
     * statistics.
     */
    private static final String SP_KEY_SAVE_CHOICE = "sp_key_save_choice";

    /**
     * Asset folder whose numerically named entries are counted as chapters.
     */
    private static final String ASSETS_BUNDLE_PATH = "web-desktop/bundle";

    /**
     * Suffix for both local URL formats, present only when OppoCompatCC.isNeedUseCocos2010()
     * returns true; evaluated once at class load.
     */
    private static final String EXTRA_COCOSV =
            OppoCompatCC.isNeedUseCocos2010() ? "&useCocos2010=1" : "";

    // local url format
    private static final String
            LOCAL_GAME_URL = "file:///android_asset/web-desktop/index.html?story=%s&startIndex=%d"
            + EXTRA_COCOSV;
    /**
     * Starts a chapter at a named label rather than a numeric index; only gotoChapter uses it.
     */
    private static final String
            LABEL_GAME_URL = "file:///android_asset/web-desktop/index.html?story=%s&startLabel=%s"
            + EXTRA_COCOSV;
    private ViewGroup mContentView;
    private String mUrl;

    private WebView mWebView;
    private GamePlayerLoadingView mLoadingView;
    private TintImageView mBackIv;

    /**
     * Starts at 1 and is raised by the asset scan, so until the scan ends only chapter 1 counts as
     * existing for chapterFinish and gotoChapter.
     */
    private int mChapterCnt = 1;
    /**
     * Kept as a string because it goes into the URL with %s and is parsed with Integer.parseInt
     * when compared; a non-numeric value makes those bridge cases throw and be swallowed.
     */
    private String mChapterIndex = "1";
    private int mStartIndex = 0;

    private String mLastQuestion = null;
    private String mLastChoice = null;

    /**
     * True only when no URL was passed; gates file access, chapter navigation and progress saving.
     */
    private boolean mIsLocal = false;
    /**
     * Volatile because the UI thread writes it from bridge messages and the background task
     * started in onStop reads it; empty means there is nothing to save.
     */
    private volatile String mProcessJsonNeedSave;
    private AdCompleteReceiver mAdCompleteReceiver;
    /**
     * Set by ad completion and cleared by the next bridge message, which then logs AD_EFFECTIVE.
     */
    private boolean mStatisticsAdPlayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // remove transition anim
        overridePendingTransition(0, 0);

        super.onCreate(savedInstanceState);

        // set StatusBar
        StatusBarManager.setTranslucentStatusOnEnable(this);
        StatusBarManager.setStatusBarDarkMode(this, false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // initData must come first: it builds mUrl and sets mIsLocal, which initWebView reads for
        // the file access settings.
        initData();
        initView();

        // Registered with the application context here and unregistered in onDestroy, so the two
        // calls must stay paired.
        mAdCompleteReceiver = new AdCompleteReceiver();
        mAdCompleteReceiver.register();

        // If the WebView does not exist yet, this only shows the overlay, and
        // onEvent(X5InitFinishedEvent) loads the page later.
        loadUrl();
    }

    /**
     * Resolves mUrl. With no URL and saved progress of chapter "3" and recovery index 12, the
     * result is index.html?story=3&startIndex=12 plus any suffix; with nothing saved it is
     * story=1&startIndex=0.
     */
    private void initData() {
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(mUrl)) {
            mIsLocal = true;
            // get mChapterIndex and mStartIndex from SharedPreference
            String processStr = PreferenceUtils.getDefaultString(GlobalData.app(), SP_KEY_SAVE_PROCESS, null);
            if (!TextUtils.isEmpty(processStr)) {
                try {
                    JSONObject procJSONObj = new JSONObject(processStr);
                    // When param is missing, optJSONObject returns null and the next call throws;
                    // the catch then leaves the defaults, or whatever fields were already read.
                    JSONObject procParamJSONObj = procJSONObj.optJSONObject(JsBridgeKey.JSBK_PARAM);
                    mChapterIndex = procParamJSONObj.optString(JsBridgeKey.PARAM_CHAPTER, "1");
                    // optInt falls back to the current value, 0, when the index is missing or not
                    // a number.
                    mStartIndex = procParamJSONObj.optInt(JsBridgeKey.PARAM_RECOVERYINDEX, mStartIndex);
                } catch (Exception e) {
                    // ignore
                }
            }

            // get last choice for statistics
            String choiceStr = PreferenceUtils.getDefaultString(GlobalData.app(), SP_KEY_SAVE_CHOICE, null);
            if (!TextUtils.isEmpty(choiceStr)) {
                try {
                    JSONObject newChoiceJSONObj = new JSONObject(choiceStr);
                    JSONObject newChoiceParamJSONObj = newChoiceJSONObj.optJSONObject(JsBridgeKey.JSBK_PARAM);
                    mLastQuestion = newChoiceParamJSONObj.optString(JsBridgeKey.PARAM_QUESTION);
                    mLastChoice = newChoiceParamJSONObj.optString(JsBridgeKey.PARAM_ITEM);
                } catch (Exception e) {
                    // ignore
                }
            }

            mUrl = String.format(Locale.getDefault(), LOCAL_GAME_URL, mChapterIndex, mStartIndex);

            // get chapter count
            AsyncTaskManager.exeShortTimeConsumingTask(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Counts only entries whose names parse as integers, so entries "1", "2",
                        // "3" and "index.js" give 3. Math.max keeps the count at least 1. Because
                        // this runs off the UI thread, early bridge messages may still see the old
                        // value.
                        String[] files = getAssets().list(ASSETS_BUNDLE_PATH);
                        int cnt = 0;
                        for (String file : files) {
                            try {
                                Integer.parseInt(file);
                                ++cnt;
                            } catch (NumberFormatException e) {
                                // ignore
                            }
                        }
                        mChapterCnt = Math.max(mChapterCnt, cnt);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            });
        }
    }

    /**
     * Stacks the WebView at index 0, the loading overlay above it and the back button on top, all
     * inside the content FrameLayout.
     */
    private void initView() {
        mContentView = findViewById(android.R.id.content);

        // If X5 is not ready, the WebView is created later by the X5InitFinishedEvent handler.
        if (X5InitFinishedEvent.sInitFinished) {
            initWebView();
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mLoadingView = new GamePlayerLoadingView(mContentView.getContext());
        mLoadingView.setLayoutParams(layoutParams);
        mContentView.addView(mLoadingView);

        // The back button is 36dp square, with a top margin equal to its own size and sits 16dp
        // from the left edge.
        int backSize = DisplayUtils.dip2px(this, 36);
        int backMarginToEdge = DisplayUtils.dip2px(this, 16);
        FrameLayout.LayoutParams layoutParams4Back = new FrameLayout.LayoutParams(backSize, backSize);
        layoutParams4Back.topMargin = backSize;
        layoutParams4Back.leftMargin = backMarginToEdge;
        mBackIv = new TintImageView(this);
        mContentView.addView(mBackIv, layoutParams4Back);
        mBackIv.setImageResource(R.drawable.game_btn_back_normal);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Creates the WebView, exposes JavascriptHandler to page script under the global name
     * "bridge", and inserts the view at index 0 so the overlay and back button are drawn over it.
     */
    private void initWebView() {
        mWebView = new WebView(this);

        // Remote contents debugging is enabled only on KitKat and later in debug channel builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && V2ReleaseChannelManager.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        mWebView.addJavascriptInterface(new JavascriptHandler(), "bridge");
        mWebView.setWebChromeClient(new WebChromeClient());

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);//设置WebView支持Javascript
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过Javascript打开新窗口
        // File access is granted only for the bundled asset game.
        settings.setAllowFileAccessFromFileURLs(mIsLocal);
        settings.setAllowFileAccess(mIsLocal);//设置WebView允许访问本地资源

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //设置布局算法

        settings.setSupportZoom(true);//设置WebView开启网页缩放
        settings.setBuiltInZoomControls(false);//是否使用WebView内置的缩放组件
        settings.setUseWideViewPort(true);// 是否开启对viewport(视图移动)的支持

        settings.setSupportMultipleWindows(true);//指示WebView是否支持使用JavaScript打开新窗口。
        settings.setAppCacheEnabled(true);

        //设置WebView的内置缓存支持localStorage
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);

        //设置支持插件
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        //设置是否以概览模式加载页面，即缩放内容以适应屏幕宽度。
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(true);

        //追加webview的user agent信息
        settings.setUserAgentString(settings.getUserAgentString() + ":kuaishou-game-js");

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);

        mContentView.addView(mWebView, 0);
    }

    /**
     * Called for every load, including chapter switches, so the overlay restarts from zero each
     * time.
     */
    private void loadUrl() {
        mLoadingView.resetProcess();
        mLoadingView.setVisibility(View.VISIBLE);

        if (mWebView != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Statistics report empty strings rather than null when no choice is known; the WebView is
        // detached from its parent before it is destroyed, and an IllegalArgumentException during
        // that is ignored.
        mLoadingView.resetProcess();

        // statistics
        Map<String, String> params = new HashMap<String, String>();
        params.put(StatisticsKey.KEY_QUESTION, TextUtils.isEmpty(mLastQuestion) ? "" : mLastQuestion);
        params.put(StatisticsKey.KEY_CHOICE, TextUtils.isEmpty(mLastChoice) ? "" : mLastChoice);
        StatisticUtils.onEvent(StatisticsKey.STORY_EXIT, params);

        if (mWebView != null) {
            try {
                if (mWebView.getParent() != null) {
                    ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                }
                mWebView.destroy();
            } catch (IllegalArgumentException e) {
                // ignore
            }
            mWebView = null;
        }

        mAdCompleteReceiver.unregister();
        mAdCompleteReceiver = null;
    }

    class JavascriptHandler {
        @Keep
        @JavascriptInterface
        public void postMessage(final String data) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                recvJsMsgOnUI(data);
            } else {
                postInUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        recvJsMsgOnUI(data);
                    }
                });
            }
        }
    }

    /**
     * Does nothing before the WebView is created or after onDestroy has cleared it.
     */
    @UiThread
    public void evaluateJsOnUI(String jsFunction, ValueCallback<String> callback) {
        if (mWebView == null) {
            return;
        }

        mWebView.evaluateJavascript(jsFunction, callback);
    }

    /**
     * Expects a JSON object whose JSBK_METHOD field names the action and whose JSBK_PARAM field
     * carries its arguments. Any parse failure or missing param abandons the switch silently, but
     * the ad statistic below still runs.
     */
    @UiThread
    public void recvJsMsgOnUI(final String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String method = jsonObject.optString(JsBridgeKey.JSBK_METHOD);
            if (!TextUtils.isEmpty(method)) {
                switch (method) {
                    case JsBridgeKey.METHOD_LOADING:
                        // The param is read as text and parsed again, and progress defaults to 0
                        // when it is absent.
                        JSONObject procJsonObj = new JSONObject(jsonObject.getString(JsBridgeKey.JSBK_PARAM));
                        float progress = (float) procJsonObj.optDouble(JsBridgeKey.PARAM_PROGRESS, 0);

                        mLoadingView.setRatio(progress);
                        break;

                    case JsBridgeKey.METHOD_DID_LOAD:
                        mLoadingView.setRatio(1);
                        // The short 100 ms delay lets the full bar show before the overlay is
                        // hidden.
                        postDelayedInUIHandler(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingView.setVisibility(View.GONE);
                            }
                        }, 100);

                        // statistics
                        StatisticUtils.onEvent(StatisticsKey.FINISH_LOADING);
                        break;

                    case JsBridgeKey.METHOD_PLAY_AD:
                        AdsShowActivity.startActivity(this);
                        break;

                    // Local only. At chapter "2" of 3 this loads story=3&startIndex=0; at the last
                    // chapter it removes the saved progress and empties the pending value so
                    // onStop does not write it back.
                    case JsBridgeKey.METHOD_CHAPTER_FINISH:
                        if (mIsLocal) {
                            if (Integer.parseInt(mChapterIndex) < mChapterCnt) {
                                // move to next chapter
                                mChapterIndex = String.valueOf(Integer.parseInt(mChapterIndex) + 1);
                                mStartIndex = 0;
                                mUrl = String.format(Locale.getDefault(), LOCAL_GAME_URL, mChapterIndex, mStartIndex);
                                loadUrl();
                            } else {
                                // all finished
                                PreferenceUtils.removeDefaultPreference(GlobalData.app(), SP_KEY_SAVE_PROCESS);
                                mProcessJsonNeedSave = "";
                            }
                        }
                        break;

                    case JsBridgeKey.METHOD_ON_PROGRESS:
                        // save process JSON
                        if (mIsLocal) {
                            // Stores the whole raw message; only the latest one before onStop is
                            // persisted.
                            mProcessJsonNeedSave = data;
                        }
                        break;

                    // Appear only logs TRIGGER_CHOICE. Click updates the last question and choice,
                    // logs CLICK_CHOICE and writes the raw message in the background. Any other
                    // action value does nothing.
                    case JsBridgeKey.METHOD_ON_CHOICE:
                        JSONObject newChoiceJsonObj = jsonObject.optJSONObject(JsBridgeKey.JSBK_PARAM);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put(StatisticsKey.KEY_SCENE, newChoiceJsonObj.optString(JsBridgeKey.PARAM_SCENE));
                        params.put(StatisticsKey.KEY_QUESTION, newChoiceJsonObj.optString(JsBridgeKey.PARAM_QUESTION));
                        int action = newChoiceJsonObj.optInt(JsBridgeKey.PARAM_ACTION, JsBridgeKey.ChoiceAction.unknown);
                        if (action == JsBridgeKey.ChoiceAction.Appear) {
                            // statistics
                            StatisticUtils.onEvent(StatisticsKey.TRIGGER_CHOICE, params);
                        } else if (action == JsBridgeKey.ChoiceAction.Click) {
                            // statistics
                            mLastQuestion = newChoiceJsonObj.optString(JsBridgeKey.PARAM_QUESTION);
                            mLastChoice = newChoiceJsonObj.optString(JsBridgeKey.PARAM_ITEM);
                            params.put(StatisticsKey.KEY_CHOICE, mLastChoice);
                            StatisticUtils.onEvent(StatisticsKey.CLICK_CHOICE, params);

                            // save choice JSON
                            AsyncTaskManager.exeShortTimeConsumingTask(new Runnable() {
                                @Override
                                public void run() {
                                    PreferenceUtils.setDefaultString(
                                            GlobalData.app(), SP_KEY_SAVE_CHOICE, data);
                                }
                            });
                        }
                        break;

                    // Needs a non-empty chapter and label, with the chapter no higher than the
                    // count. Chapter "2" with label "intro" loads story=2&startLabel=intro;
                    // mChapterIndex then follows so chapterFinish continues from there, while
                    // mStartIndex is left unchanged.
                    case JsBridgeKey.METHOD_GOTO_CHAPTER:
                        if (mIsLocal) {
                            JSONObject parameter = jsonObject.optJSONObject(JsBridgeKey.JSBK_PARAM);
                            String chapter2GoTo = parameter.optString(JsBridgeKey.PARAM_CHAPTER);
                            String startLabel2GoTo = parameter.optString(JsBridgeKey.PARAM_START_LABEL);
                            if (!TextUtils.isEmpty(chapter2GoTo)
                                    && !TextUtils.isEmpty(startLabel2GoTo)
                                    && Integer.parseInt(chapter2GoTo) <= mChapterCnt) {
                                // start chapter with id 'chapter2GoTo'
                                mUrl = String.format(Locale.getDefault(), LABEL_GAME_URL, chapter2GoTo, startLabel2GoTo);
                                loadUrl();

                                mChapterIndex = chapter2GoTo;
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // ignore
        }

        // Runs after any bridge message, so the first message after an ad completes counts that ad
        // as effective.
        if (mStatisticsAdPlayed) {
            mStatisticsAdPlayed = false;

            // statistics
            StatisticUtils.onEvent(StatisticsKey.AD_EFFECTIVE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        GamePreference.startRecord();
    }

    @Override
    protected void onStop() {
        super.onStop();

        GamePreference.stopRecord();

        // Saves on every stop, not only on exit, and skips null or empty values; the task reads
        // the field when it runs, so it saves whatever value is current then.
        if (!TextUtils.isEmpty(mProcessJsonNeedSave)) {
            AsyncTaskManager.exeShortTimeConsumingTask(new Runnable() {
                @Override
                public void run() {
                    PreferenceUtils.setDefaultString(
                            GlobalData.app(), SP_KEY_SAVE_PROCESS, mProcessJsonNeedSave);
                }
            });
        }
    }

    /**
     * Both the back button and onBackPressed end here, so the exit animation is always suppressed.
     */
    @Override
    public void finish() {
        super.finish();
        // remove transition anim
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Flags the ad for statistics and tells the page by calling its global postPlayerMessage with
     * a JSON string whose method is adPlayedFinish; no result callback is needed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyAdEvent myAdEvent) {
        if (myAdEvent != null && myAdEvent.getType() == MyAdEvent.AD_COMPLETE) {
            mStatisticsAdPlayed = true;
            evaluateJsOnUI("postPlayerMessage(\"{\\\"method\\\":\\\"adPlayedFinish\\\"}\")", null);
        }
    }

    /**
     * Creates the WebView once X5 is ready and loads the current mUrl directly, since onCreate
     * already showed the overlay through loadUrl.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(X5InitFinishedEvent payload) {
        if (payload != null) {
            initWebView();
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Logs CLICK_START before launching; a null or empty url selects the bundled local game.
     */
    public static void startActivity(Activity activity, String url) {
        // statistics
        StatisticUtils.onEvent(StatisticsKey.CLICK_START);

        Intent intent = new Intent(activity, X5GamePlayerActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);

        activity.overridePendingTransition(0, 0);
    }

    /**
     * Turns a global broadcast into a MyAdEvent on the event bus, with the posId extra defaulting
     * to 0; onEvent then receives it on the main thread.
     */
    private static class AdCompleteReceiver extends BroadcastReceiver {
        static final String BROADCAST_FILTER = "ACTION_GAME_PLAYER_NOTI_AD_COMPLETE";

        public void register() {
            GlobalData.app().registerReceiver(this, new IntentFilter(BROADCAST_FILTER));
        }

        public void unregister() {
            GlobalData.app().unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // ad playback finished
            EventBusProxy.post(new MyAdEvent(MyAdEvent.AD_COMPLETE,
                    intent.getIntExtra("posId", 0)));
        }
    }
}
