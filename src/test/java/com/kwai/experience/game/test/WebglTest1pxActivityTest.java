/*
 * Tests WebglTest1pxActivity, which probes WebGL support in a page and stores the answer in
 * WebglPreference. When it is asked to enter the game, it starts GamePlayerActivity if WebGL works
 * and X5GamePlayerActivity if it does not; otherwise it only finishes. The probe helper launches
 * it the way another screen would.
 */
package com.kwai.experience.game.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.kwai.experience.game.GamePlayerActivity;
import com.kwai.experience.game.X5GamePlayerActivity;
import com.kwai.experience.liveshow.TestLiveShowApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLiveShowApp.class)
public class WebglTest1pxActivityTest {

    /**
     * Calls the public startActivity helper from a plain activity, captures the intent it sent,
     * and builds the probe activity with that intent, so the extras are exactly the ones the
     * helper sets.
     */
    private static WebglTest1pxActivity probe(boolean enterGame) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        WebglTest1pxActivity.startActivity(home, enterGame);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(WebglTest1pxActivity.class, intent).setup().get();
    }

    @Test
    public void pageAnswerIsStoredAndEntersTheSystemWebViewPlayer() throws Exception {
        WebglTest1pxActivity activity = probe(true);
        // Stands in for the page answering through the interface registered under JS_INTERFACE;
        // idle then runs whatever the answer posts to the main thread.
        Object js = shadowOf(findWebView(activity)).getJavascriptInterface(WebglTest1pxActivity.JS_INTERFACE);
        js.getClass().getMethod("onResult", boolean.class).invoke(js, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(WebglPreference.hasWebglKey());
        assertTrue(WebglPreference.isSupportWebgl());
        assertEquals(GamePlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAnswerMeansNoWebglAndTheX5Player() {
        WebglTest1pxActivity activity = probe(true);
        // With no answer, running the clock for PROBE_TIMEOUT_MS still writes the key, records
        // WebGL as unsupported and picks the X5 player.
        shadowOf(Looper.getMainLooper()).idleFor(WebglTest1pxActivity.PROBE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertTrue(WebglPreference.hasWebglKey());
        assertFalse(WebglPreference.isSupportWebgl());
        assertEquals(X5GamePlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void probeFromTheHomeScreenDoesNotEnterTheGame() {
        // With enterGame false, the answer is still stored when the timeout passes, but no player
        // is started and the activity just finishes.
        WebglTest1pxActivity activity = probe(false);
        shadowOf(Looper.getMainLooper()).idleFor(WebglTest1pxActivity.PROBE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        assertTrue(WebglPreference.hasWebglKey());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    private static WebView findWebView(Activity activity) {
        // The WebView is the first child of the content view's first child.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) root.getChildAt(0);
    }
}
