/*
 * Tests X5GamePlayerActivity. The activity waits for X5InitFinishedEvent before it builds its
 * player, hosts a system WebView inside a container, and adds up play time across sessions in
 * GamePreference. It reuses PAGE and the post helper from GamePlayerActivityTest.
 */
package com.kwai.experience.game;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.kwai.experience.game.preference.GamePreference;
import com.kwai.experience.liveshow.TestLiveShowApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLiveShowApp.class)
public class X5GamePlayerActivityTest {

    private static WebView systemWebView(X5GamePlayerActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The system WebView is nested one level deeper than in GamePlayerActivity: it is the
        // first child of the container that is the content view's first child.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void waitsForX5InitThenLoadsTheLocalPage() throws Exception {
        // The init flag is static, so each test sets it before building the activity; here it is
        // false so the activity has to wait.
        X5InitFinishedEvent.sInitFinished = false;
        X5GamePlayerActivity activity = Robolectric.buildActivity(X5GamePlayerActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Before the init event, the content view holds no X5 WebView.
        assertFalse(content.getChildAt(0) instanceof com.tencent.smtt.sdk.WebView);

        X5InitFinishedEvent.post();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = systemWebView(activity);
        assertEquals(GamePlayerActivityTest.PAGE + "?story=1&startIndex=0", shadowOf(webView).getLastLoadedUrl());
        // A finish message behaves as in the system player: story 2 loads from index 0.
        GamePlayerActivityTest.post(webView, "{\"method\":\"playerDidFinish\"}");
        assertEquals(GamePlayerActivityTest.PAGE + "?story=2&startIndex=0", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void playTimeIsAddedUpAcrossSessions() {
        X5InitFinishedEvent.sInitFinished = true;
        ActivityController<X5GamePlayerActivity> c = Robolectric.buildActivity(X5GamePlayerActivity.class).setup();
        // 3 minutes, then a stop, stays under the limit. Another 150 s brings the total to 5.5
        // minutes, which passes it only if the time from the first session is kept across stop and
        // restart.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.MINUTES);
        c.pause().stop();
        assertFalse(GamePreference.moreThan5Minutes());
        c.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(150, TimeUnit.SECONDS);
        c.pause().stop();
        assertTrue(GamePreference.moreThan5Minutes());
    }
}
