/*
 * Hosts a story game in a WebView and talks to its page through JSON messages: the page calls
 * bridge.postMessage, recvJsMsgOnUI dispatches on the method field on the main thread, and
 * evaluateJsOnUI sends scripts back. With no URL in the launch intent the activity runs in local
 * mode, building an asset URL from saved progress and chaining chapters itself; pending progress
 * is held in mProcessJsonNeedSave and written to preferences in onStop. Ad completion arrives as a
 * broadcast, is re-posted as a MyAdEvent, forwarded to the page, and counted once on the next page
 * message.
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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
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

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class GamePlayerActivity extends BaseActivity {

    private static final String EXTRA_URL = "extra_url";

    private static final String SP_KEY_SAVE_PROCESS = "sp_key_save_process";
    private static final String SP_KEY_SAVE_CHOICE = "sp_key_save_choice";
    private static final String ASSETS_BUNDLE_PATH = "web-desktop/bundle";
    private static final String ASSET_URL_PREFIX = "file:///android_asset/";
    /**
     * Extra query parameter appended to both local URL templates, non-empty only when
     * OppoCompatCC.isNeedUseCocos2010() is true at class load.
     */
    private static final String EXTRA_COCOSV = OppoCompatCC.isNeedUseCocos2010() ? "&useCocos2010=1" : "";
    /**
     * Format arguments are the chapter string and the integer start index: chapter "2" with index
     * 0 gives index.html?story=2&startIndex=0, plus the optional parameter.
     */
    private static final String LOCAL_GAME_URL  = "file:///android_asset/web-desktop/index.html?story=%s&startIndex=%d" + EXTRA_COCOSV;
    /**
     * Same page, but it starts from a named label instead of an index; only the goto-chapter
     * message uses it.
     */
    private static final String LABEL_GAME_URL = "file:///android_asset/web-desktop/index.html?story=%s&startLabel=%s" + EXTRA_COCOSV;
    /**
     * Number of local chapters. It starts at 1 and is raised by the background asset scan in
     * initData, so until that scan finishes every chapter beyond 1 counts as out of range.
     */
    private int mChapterCnt = 1;
    /**
     * Kept as a string because it goes straight into the URL; chapter-finish parses it to advance.
     */
    private String mChapterIndex = "1";
    private int mStartIndex = 0;
    /**
     * Last question and choice, restored from preferences in local mode and refreshed on every
     * click choice; onDestroy reports them.
     */
    private String mLastQuestion = null;
    private String mLastChoice = null;
    /**
     * True when launched without a URL; only then is progress kept and are chapters chained
     * locally.
     */
    private boolean mIsLocal = false;
    /**
     * Set by an ad-complete event and cleared by the next page message, which reports AD_EFFECTIVE
     * exactly once.
     */
    private boolean mStatisticsAdPlayed = false;

    private WebView mWebView;
    private String mUrl;


    private AdCompleteReceiver mAdCompleteReceiver;
    private TintImageView mBackIv;
    private GamePlayerLoadingView mLoadingView;
    /**
     * Raw progress message from the page. It is written on the main thread and read by the
     * background save started in onStop, and an empty string makes onStop skip the save.
     */
    private volatile String mProcessJsonNeedSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate with zero animations so the activity opens without a
        // transition, matching startActivity and finish.
        overridePendingTransition(0,0);

        super.onCreate(savedInstanceState);

        StatusBarManager.setTranslucentStatusOnEnable(this);
        StatusBarManager.setStatusBarDarkMode(this, false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // initData must come first, because it sets mUrl, which initView reads for the file-access
        // setting and loadUrl loads.
        initData();
        initView();

        // Registered with the application context here and unregistered in onDestroy, one
        // registration per activity instance.
        mAdCompleteReceiver = new AdCompleteReceiver();
        mAdCompleteReceiver.register();

        loadUrl();
    }

    private void initData() {
        mUrl = getIntent().getStringExtra(EXTRA_URL);

        // An empty or absent URL means local mode. The saved progress and choice JSON each hold a
        // param object that carries the fields read below.
        if (TextUtils.isEmpty(mUrl)) {
            mIsLocal = true;
            String json = PreferenceUtils.getDefaultString(GlobalData.app(), SP_KEY_SAVE_PROCESS, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject processJson = new JSONObject(json);

                    // If param is missing, the next call throws and the empty catch keeps the
                    // defaults, chapter "1" and index 0.
                    JSONObject param = processJson.optJSONObject(JsBridgeKey.JSBK_PARAM);

                    mChapterIndex = param.optString(JsBridgeKey.PARAM_CHAPTER, "1");

                    // Restores the page's recovery index and falls back to the current start
                    // index, 0.
                    mStartIndex = param.optInt(JsBridgeKey.PARAM_RECOVERYINDEX, mStartIndex);

                } catch (Exception e) {
                }
            }

            json = PreferenceUtils.getDefaultString(GlobalData.app(), SP_KEY_SAVE_CHOICE, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject choiceJson = new JSONObject(json);

                    JSONObject param = choiceJson.optJSONObject(JsBridgeKey.JSBK_PARAM);

                    // optString yields an empty string for a missing key, which onDestroy then
                    // reports as empty.
                    mLastQuestion = param.optString(JsBridgeKey.PARAM_QUESTION);
                    mLastChoice = param.optString(JsBridgeKey.PARAM_ITEM);

                } catch (Exception e) {
                }
            }

            // Built from the restored values: saved chapter "3" with recovery index 12 yields
            // story=3&startIndex=12.
            mUrl = String.format(Locale.getDefault(  ), LOCAL_GAME_URL, mChapterIndex, mStartIndex);

            AsyncTaskManager.exeShortTimeConsumingTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Counts bundle entries whose names parse as integers. Entries 1, 2, 3 and
                        // one non-numeric name give 3 chapters, and Math.max keeps the count at 1
                        // or more.
                        String [] files = getAssets().list(ASSETS_BUNDLE_PATH);
                        int cnt = 0;
                        for (String file :files) {
                            try {
                                Integer.parseInt(file);
                                cnt++;
                            } catch (NumberFormatException e) {
                                //not a number
                            }
                        }
                        mChapterCnt =  Math.max(mChapterCnt, cnt);
                    } catch (Exception e) {
                    }
                }
            });

        }

    }

    private void initView() {
        mWebView = new WebView(this);
        // Page debugging is turned on only for debug release channels on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && V2ReleaseChannelManager.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Page script reaches JavascriptHandler under the name bridge, and all of its messages go
        // through postMessage.
        mWebView.addJavascriptInterface(new JavascriptHandler(), "bridge");
        mWebView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // File URLs may read other files only when the loaded URL passes isAssetUrl.
        webSettings.setAllowFileAccessFromFileURLs(isAssetUrl(mUrl));
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        // Appends a fixed marker to the default user agent string, which the page can read.
        webSettings.setUserAgentString(webSettings.getUserAgentString()+":kuaishou-game-js");


        FrameLayout frameLayout = findViewById(android.R.id.content);


        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(lps);
        // Index 0 puts the WebView at the bottom of the content frame; the loading view at index 1
        // and then the back button stack over it.
        frameLayout.addView(mWebView, 0);

        mLoadingView = new GamePlayerLoadingView(frameLayout.getContext());
        mLoadingView.setLayoutParams(lps);
        frameLayout.addView(mLoadingView, 1);


        // The back button is 36dp square, sits 36dp from the top because its size is reused as the
        // top margin, and 16dp from the left.
        int size = DisplayUtils.dip2px(this, 36);
        int margin = DisplayUtils.dip2px(this, 16);
        FrameLayout.LayoutParams backLayoutParams = new FrameLayout.LayoutParams(size, size);
        backLayoutParams.topMargin = size;
        backLayoutParams.leftMargin = margin;

        frameLayout.addView(mBackIv = new TintImageView(this), backLayoutParams);
        mBackIv.setImageResource(R.drawable.game_btn_back_normal);


        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GamePlayerActivity.this.finish();
            }
        });
    }

    private static boolean isAssetUrl(String url) {
        // Requires the asset prefix and rejects anything containing two dots, so a local game URL
        // passes while an http URL or one with a parent-directory segment does not.
        return url != null && url.startsWith(ASSET_URL_PREFIX) && !url.contains("..");
    }

    private void loadUrl() {
        // Resets and shows the overlay before every load, chapter switches included, so each load
        // starts the bar from zero.
        mLoadingView.resetProcess();
        mLoadingView.setVisibility(View.VISIBLE);
        mWebView.loadUrl(mUrl);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        mLoadingView.resetProcess();
        HashMap<String,String> params = new HashMap<>();
        // Exit statistics send the last question and choice, using empty strings when none were
        // made or restored.
        params.put(StatisticsKey.KEY_QUESTION, TextUtils.isEmpty(mLastQuestion) ? "" : mLastQuestion);
        params.put(StatisticsKey.KEY_CHOICE, TextUtils.isEmpty(mLastChoice) ? "" : mLastChoice);
        StatisticUtils.onEvent(StatisticsKey.STORY_EXIT, params);

        if (mWebView != null) {
            try {
                // Detaches the WebView before destroy. An IllegalArgumentException during teardown
                // is ignored, and the field is still cleared, which turns later evaluateJsOnUI
                // calls into no-ops.
                if (mWebView.getParent() != null) {
                    ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                }
                mWebView.destroy();
            } catch (IllegalArgumentException e) {

            }
            mWebView = null;
        }
        mAdCompleteReceiver.unregister();
        mAdCompleteReceiver = null;
    }



    @UiThread
    public void evaluateJsOnUI(final String script, ValueCallback<String> callback) {
        // Returns quietly once onDestroy has cleared the WebView.
        if (null == mWebView) {
            return;
        }
        mWebView.evaluateJavascript(script, callback);
    }


    class JavascriptHandler {
        @JavascriptInterface
        @Keep
        public void postMessage(final String data) {
            // Page calls arrive on a WebView background thread, so the message is posted to the UI
            // handler unless it is already on the main looper; recvJsMsgOnUI therefore always
            // changes state on the main thread.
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

    @UiThread
    public void recvJsMsgOnUI(String data) {
        try {
            // Each message is a JSON object with a method field and usually a param object.
            // Malformed input or a missing required field throws into the catch below, and the
            // message is dropped.
            JSONObject jsonObject = new JSONObject(data);

            String methodCmd = jsonObject.optString(JsBridgeKey.JSBK_METHOD);

            if (!TextUtils.isEmpty(methodCmd)) {
                switch (methodCmd) {
                    case JsBridgeKey.METHOD_DID_LOAD:
                        // A ratio of 1 fills the bar, and the overlay is hidden 100 ms later so
                        // the full bar can show first.
                        mLoadingView.setRatio(1f);
                        postDelayedInUIHandler(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingView.setVisibility(View.GONE);
                            }
                        },100);
                        StatisticUtils.onEvent(StatisticsKey.FINISH_LOADING);
                        break;
                    case JsBridgeKey.METHOD_PLAY_AD:
                        AdsShowActivity.startActivity(this);
                        break;
                    case JsBridgeKey.METHOD_LOADING:
                        // Here param is read as a string that holds JSON and is parsed again. A
                        // missing param throws, and progress defaults to 0.
                        JSONObject parameter = new JSONObject(jsonObject.getString(JsBridgeKey.JSBK_PARAM));
                        float ratio = (float) parameter.optDouble(JsBridgeKey.PARAM_PROGRESS, 0);
                        mLoadingView.setRatio(ratio);
                        break;
                    case JsBridgeKey.METHOD_ON_PROGRESS:
                        if (mIsLocal) {
                            // Keeps the whole raw message rather than only param, because initData
                            // later reads param out of the saved JSON.
                            mProcessJsonNeedSave = data;
                        }
                        break;
                    case JsBridgeKey.METHOD_CHAPTER_FINISH:
                        if (mIsLocal) {
                            // With 3 local chapters, finishing chapter 2 loads chapter 3 from
                            // index 0. Finishing chapter 3 deletes the saved progress and empties
                            // the pending copy, so onStop writes nothing and the next local launch
                            // starts at chapter 1.
                            if (Integer.parseInt(mChapterIndex) < mChapterCnt) {
                                mChapterIndex = String.valueOf(Integer.parseInt(mChapterIndex) + 1);
                                mStartIndex = 0;
                                mUrl = String.format(Locale.getDefault(), LOCAL_GAME_URL, mChapterIndex, mStartIndex);
                                loadUrl();
                            } else {
                                PreferenceUtils.removeDefaultPreference(GlobalData.app(), SP_KEY_SAVE_PROCESS);
                                mProcessJsonNeedSave = "";
                            }
                        }
                        break;
                    case JsBridgeKey.METHOD_GOTO_CHAPTER:
                        if (mIsLocal) {
                            JSONObject param = jsonObject.optJSONObject(JsBridgeKey.JSBK_PARAM);
                            String chapter = param.optString(JsBridgeKey.PARAM_CHAPTER);
                            String startLabel = param.optString(JsBridgeKey.PARAM_START_LABEL);
                            // Jumps only when both values are present and the chapter is within
                            // the counted range; a non-numeric chapter throws, and the message is
                            // dropped.
                            if (!TextUtils.isEmpty(chapter) && !TextUtils.isEmpty(startLabel) && Integer.parseInt(chapter) <= mChapterCnt) {
                                mUrl = String.format(Locale.getDefault(), LABEL_GAME_URL, chapter, startLabel);
                                loadUrl();
                                // Updated after loadUrl so that later chapter-finish messages
                                // advance from the chosen chapter.
                                mChapterIndex = chapter;
                            }
                        }
                        break;
                    case JsBridgeKey.METHOD_ON_CHOICE:
                        JSONObject choiceParam = jsonObject.optJSONObject(JsBridgeKey.JSBK_PARAM);
                        if (null == choiceParam ) {
                            break;
                        }
                        HashMap<String, String> params =  new HashMap<>();
                        params.put(StatisticsKey.KEY_SCENE, choiceParam.optString(JsBridgeKey.PARAM_SCENE));
                        params.put(StatisticsKey.KEY_QUESTION, choiceParam.optString(JsBridgeKey.PARAM_QUESTION));

                        // Appear logs that a choice was shown. Click records it as the last
                        // choice, logs it with the picked item and saves the raw message in the
                        // background for the next local launch. Any other action sends nothing.
                        int action = choiceParam.optInt(JsBridgeKey.PARAM_ACTION, JsBridgeKey.ChoiceAction.unknown);
                        if (action == JsBridgeKey.ChoiceAction.Appear) {
                            //弹框选择时
                            StatisticUtils.onEvent(StatisticsKey.TRIGGER_CHOICE, params);
                        } else if (action == JsBridgeKey.ChoiceAction.Click) {
                            //选择之后
                            mLastQuestion = choiceParam.optString(JsBridgeKey.PARAM_QUESTION);
                            mLastChoice = choiceParam.optString(JsBridgeKey.PARAM_ITEM);
                            params.put(StatisticsKey.KEY_CHOICE, mLastChoice);
                            StatisticUtils.onEvent(StatisticsKey.CLICK_CHOICE, params);

                            AsyncTaskManager.exeShortTimeConsumingTask(new Runnable() {
                                @Override
                                public void run() {
                                    // Saves in every mode, though initData reads this key only
                                    // when launched without a URL.
                                    PreferenceUtils.setDefaultString(GlobalData.app(), SP_KEY_SAVE_CHOICE, data);
                                }
                            });

                        }
                        break;
                }
            }

        } catch (Exception e) {
        }
        //广告结束统计
        if (mStatisticsAdPlayed) {
            // Sits outside the try block, so the ad statistic is sent on the first message after
            // the ad event even when that message fails to parse.
            mStatisticsAdPlayed = false;
            StatisticUtils.onEvent(StatisticsKey.AD_EFFECTIVE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recording starts with onStart and stops with onStop.
        GamePreference.startRecord();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GamePreference.stopRecord();

        // Saving in onStop writes the latest progress each time the activity leaves the screen,
        // ahead of onDestroy.
        if (!TextUtils.isEmpty(mProcessJsonNeedSave)) {
            AsyncTaskManager.exeShortTimeConsumingTask(new Runnable() {
                @Override
                public void run() {
                    PreferenceUtils.setDefaultString(GlobalData.app(), SP_KEY_SAVE_PROCESS, mProcessJsonNeedSave);
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing transition has no animation.
        overridePendingTransition(0,0);
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish so that the no-animation exit applies.
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyAdEvent event) {
        // Marks the ad for the next-message statistic and tells the page by calling its
        // postPlayerMessage function with method adPlayedFinish.
        if (event != null && event.getType() == MyAdEvent.AD_COMPLETE) {
            mStatisticsAdPlayed = true;
            evaluateJsOnUI("postPlayerMessage(\"{\\\"method\\\":\\\"adPlayedFinish\\\"}\")", null);
        }
    }

    //only used to receive ad finish msg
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
            // Re-posts the broadcast as an AD_COMPLETE MyAdEvent through EventBusProxy, with posId
            // defaulting to 0; onEvent then handles it on the main thread.
            EventBusProxy.post(new MyAdEvent(MyAdEvent.AD_COMPLETE, intent.getIntExtra("posId", 0)));
        }
    }


    /**
     * Logs CLICK_START before launching. A null or empty url puts the new activity in local mode.
     */
    public static void startActivity(Activity activity, String url) {
        StatisticUtils.onEvent(StatisticsKey.CLICK_START);

        Intent intent = new Intent(activity, GamePlayerActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
        activity.overridePendingTransition( 0,0);
    }

}
