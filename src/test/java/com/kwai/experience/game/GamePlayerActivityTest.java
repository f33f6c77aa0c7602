/*
 * Robolectric tests that drive GamePlayerActivity through its JavaScript bridge. Each test builds
 * the activity, waits for its background work with idle, takes the WebView as the content view's
 * first child, and posts JSON messages to the "bridge" interface by reflection. Assertions then
 * read the shadow WebView's last loaded URL or last evaluated JavaScript, the default shared
 * preferences, or the next started activity. Preferences are cleared before every test, so saved
 * progress and choices never carry over between tests, and every posted message is followed by
 * idle so the activity's reaction has run before anything is checked.
 */
package com.kwai.experience.game;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.experience.combus.advertisement.AdsShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import com.kwai.experience.liveshow.TestLiveShowApp;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLiveShowApp.class)
public class GamePlayerActivityTest {

    /**
     * Base URL that every load is compared against; the query part (story with startIndex or
     * startLabel) is what the tests tell apart.
     */
    static final String PAGE = "file:///android_asset/web-desktop/index.html";

    @Before
    public void clearPrefs() {
        // commit writes synchronously, so the clear is on disk before the activity is built and
        // reads any saved progress.
        PreferenceManager.getDefaultSharedPreferences(GlobalData.app()).edit().clear().commit();
    }

    /** Runs the short-task pool dry, then the main looper. */
    static void idle() throws InterruptedException {
        // Polls the pool every 10 ms until it has no active task and an empty queue, giving up
        // after 5 seconds so a stuck task shows up as a failed assertion rather than a hung run.
        ThreadPoolExecutor pool = AsyncTaskManager.getShortTimeConsumingThreadPoolExecutor();
        long end = System.currentTimeMillis() + 5000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Draining the main looper after the pool lets callbacks posted to the main thread run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void post(WebView webView, String json) throws Exception {
        // The interface is looked up under the name "bridge" and postMessage(String) is called
        // reflectively, so the test needs no compile-time access to the bridge class; if nothing
        // is registered under that name, bridge is null and the call throws.
        Object bridge = shadowOf(webView).getJavascriptInterface("bridge");
        Method m = bridge.getClass().getMethod("postMessage", String.class);
        m.invoke(bridge, json);
        idle();
    }

    static WebView webViewOf(GamePlayerActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Depends on the view order in the content view: the WebView at index 0, the loading
        // overlay at 1 and the back button at 2, as the tests below use them.
        return (WebView) content.getChildAt(0);
    }

    @Test
    public void loadsLocalPageAndDrivesLoadingOverlay() throws Exception {
        ActivityController<GamePlayerActivity> c = Robolectric.buildActivity(GamePlayerActivity.class).setup();
        idle();
        GamePlayerActivity activity = c.get();
        WebView webView = webViewOf(activity);
        // With cleared preferences and no saved progress, the first request is story 1 from index
        // 0.
        assertEquals(PAGE + "?story=1&startIndex=0", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(":kuaishou-game-js"));
        View loading = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // A progress message alone leaves the overlay up; only playerDidLoad hides it, and the
        // extra 200 ms lets a delayed hide finish before the check.
        post(webView, "{\"method\":\"playerLoading\",\"parameter\":{\"progress\":0.5}}");
        post(webView, "{\"method\":\"playerDidLoad\"}");
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void progressIsSavedOnStopAndResumedOnNextStart() throws Exception {
        ActivityController<GamePlayerActivity> c = Robolectric.buildActivity(GamePlayerActivity.class).setup();
        idle();
        // Progress for story "2" at index 1 is reported, then the whole lifecycle runs down so the
        // activity saves it; the next activity must resume from story=2&startIndex=1.
        post(webViewOf(c.get()), "{\"method\":\"playerProgressUpdate\",\"parameter\":"
                + "{\"story\":\"2\",\"chapter\":\"2\",\"currentIndex\":1,\"recoveryIndex\":1,\"length\":2}}");
        c.pause().stop().destroy();
        idle();

        GamePlayerActivity next = Robolectric.buildActivity(GamePlayerActivity.class).setup().get();
        idle();
        assertEquals(PAGE + "?story=2&startIndex=1", shadowOf(webViewOf(next)).getLastLoadedUrl());
    }

    @Test
    public void finishedChapterLoadsTheNextAndTheLastClearsProgress() throws Exception {
        GamePlayerActivity activity = Robolectric.buildActivity(GamePlayerActivity.class).setup().get();
        idle();
        WebView webView = webViewOf(activity);
        // Finishing story 1 with no saved chapter moves on to story 2 from index 0.
        post(webView, "{\"method\":\"playerDidFinish\"}");
        assertEquals(PAGE + "?story=2&startIndex=0", shadowOf(webView).getLastLoadedUrl());

        // Saved progress naming chapter "2" makes the next finish the last one: the URL stays
        // unchanged and the saved-progress key is removed.
        PreferenceManager.getDefaultSharedPreferences(GlobalData.app()).edit()
                .putString("sp_key_save_process", "{\"parameter\":{\"chapter\":\"2\"}}").commit();
        post(webView, "{\"method\":\"playerDidFinish\"}");
        assertEquals(PAGE + "?story=2&startIndex=0", shadowOf(webView).getLastLoadedUrl());
        assertTrue(!PreferenceManager.getDefaultSharedPreferences(GlobalData.app()).contains("sp_key_save_process"));
    }

    @Test
    public void gotoChapterLoadsTheLabel() throws Exception {
        GamePlayerActivity activity = Robolectric.buildActivity(GamePlayerActivity.class).setup().get();
        idle();
        WebView webView = webViewOf(activity);
        // A known chapter loads its start label; chapter "3" with label "x" is ignored, so the
        // last loaded URL still shows c2s1.
        post(webView, "{\"method\":\"gotoChapter\",\"parameter\":{\"chapter\":\"2\",\"startLabel\":\"c2s1\"}}");
        assertEquals(PAGE + "?story=2&startLabel=c2s1", shadowOf(webView).getLastLoadedUrl());
        post(webView, "{\"method\":\"gotoChapter\",\"parameter\":{\"chapter\":\"3\",\"startLabel\":\"x\"}}");
        assertEquals(PAGE + "?story=2&startLabel=c2s1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void choiceClickIsSavedForTheExitStatistics() throws Exception {
        GamePlayerActivity activity = Robolectric.buildActivity(GamePlayerActivity.class).setup().get();
        idle();
        // The raw message string is expected to be stored verbatim, not re-serialized.
        String click = "{\"method\":\"ChoiceCmdExecuted\",\"parameter\":{\"scene\":\"s\",\"question\":\"q\",\"item\":\"a\",\"action\":2}}";
        post(webViewOf(activity), click);
        assertEquals(click, PreferenceManager.getDefaultSharedPreferences(GlobalData.app())
                .getString("sp_key_save_choice", null));
    }

    @Test
    public void rewardedAdOpensAdScreenAndItsEndReachesThePage() throws Exception {
        GamePlayerActivity activity = Robolectric.buildActivity(GamePlayerActivity.class).setup().get();
        idle();
        WebView webView = webViewOf(activity);
        // startPlayAd opens AdsShowActivity; the completion broadcast, carrying posId 1, must come
        // back to the page as postPlayerMessage with the adPlayedFinish JSON, escaped once for the
        // Java literal and once more inside the JavaScript string.
        post(webView, "{\"method\":\"startPlayAd\"}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdsShowActivity.class.getName(), started.getComponent().getClassName());

        GlobalData.app().sendBroadcast(new Intent("ACTION_GAME_PLAYER_NOTI_AD_COMPLETE").putExtra("posId", 1));
        idle();
        assertEquals("postPlayerMessage(\"{\\\"method\\\":\\\"adPlayedFinish\\\"}\")",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void backButtonFinishes() throws Exception {
        GamePlayerActivity activity = Robolectric.buildActivity(GamePlayerActivity.class).setup().get();
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(2).performClick();
        assertTrue(activity.isFinishing());
    }
}
