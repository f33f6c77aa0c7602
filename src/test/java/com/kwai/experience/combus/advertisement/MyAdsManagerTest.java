/*
 * Runs the ad manager against a local ad server from AdTestSupport: loading a reward ad and its
 * material, showing it through AdsShowActivity and the SDK's reward video page, and the tip shown
 * when nothing loaded. A dynamic proxy registered with Statistics turns every onEvent call into a
 * string in events, so tests check which events were sent and with what result. Each test gets a
 * started server, a fresh ad manager singleton and a home activity for initKwaiAd.
 */
package com.kwai.experience.combus.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.kwad.sdk.AdTestSupport;
import com.kwad.sdk.cache.DiskCacheManager;
import com.kwad.sdk.page.KSRewardVideoActivity;
import com.kwad.sdk.utils.ResourceUtils;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.experience.combus.CombusTestEnv;
import com.kwai.chat.components.statistics.IStatistics;
import com.kwai.chat.components.statistics.Statistics;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class MyAdsManagerTest {
    private AdServer server;
    private Application app;
    private Activity home;
    /**
     * The index addStatistics returns; tearDown needs it to remove exactly this recorder.
     */
    private int statistics;
    /** The statistics events recorded, with their result parameter if any. */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.startServer();
        // Cleared so that readiness and the last load do not carry over: the first test expects
        // isReady false before any init.
        CombusTestEnv.clearStatic(MyAdsManager.class, "sInstance");
        app = RuntimeEnvironment.getApplication();
        GlobalData.initialize(app, app);
        GlobalData.setMainProcess(true);
        statistics = Statistics.addStatistics((IStatistics) Proxy.newProxyInstance(
                IStatistics.class.getClassLoader(), new Class<?>[]{IStatistics.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onEvent")) {
                        // A three-argument onEvent carries a map second, and its "result" is
                        // appended after "=": an AD_CONFIG_RESPONSE call with result true is kept
                        // as "AD_CONFIG_RESPONSE=true", while other calls keep the bare event
                        // name.
                        events.add(args[0] + (args.length == 3 ? "=" + ((Map<?, ?>) args[1]).get("result") : ""));
                    }
                    return null;
                }));
        home = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        Statistics.removeStatistics(statistics);
        server.stop();
    }

    private void loadAd() throws Exception {
        MyAdsManager.getInstance().initKwaiAd(home);
        // The load finishes off the calling thread, so readiness is polled until it turns true or
        // AdTestSupport.await gives up.
        AdTestSupport.await(() -> MyAdsManager.getInstance().isReady());
    }

    @Test
    public void initLoadsAdWithMaterialAndIsReady() throws Exception {
        assertFalse(MyAdsManager.getInstance().isReady());
        loadAd();
        List<String> loads = server.getLoads();
        assertEquals(1, loads.size());
        // The single load request is JSON; its position, app id and ad style must be those of the
        // reward slot.
        JSONObject request = new JSONObject(loads.get(0));
        assertEquals(90023001L, request.getLong("posId"));
        assertEquals("90023", request.getString("appId"));
        assertEquals("reward", request.getString("adStyle"));
        for (String name : new String[]{"video.mp4", "cover.png", "icon.png"}) {
            File file = DiskCacheManager.getInstance().getCacheFile(server.getBaseUrl() + "/material/" + name);
            assertTrue(name, file.exists());
            // Each material file must already be on disk, in the "ksad" folder under the app's
            // cache directory.
            assertEquals(new File(app.getCacheDir(), "ksad"), file.getParentFile());
        }
        // Ready answers from the cache: no second request.
        assertTrue(MyAdsManager.getInstance().isReady());
        assertEquals(1, server.getLoads().size());
        assertEquals("AD_AVAILABLE=false", events.get(0));
        assertEquals("AD_AVAILABLE=true", events.get(events.size() - 1));
        // AD_AVAILABLE may be sent more than once in between; once every copy is removed, only the
        // config request and its successful response may remain, in that order.
        events.removeAll(Arrays.asList("AD_AVAILABLE=false", "AD_AVAILABLE=true"));
        assertEquals(Arrays.asList("AD_CONFIG_REQUEST", "AD_CONFIG_RESPONSE=true"), events);
    }

    @Test
    public void rewardVideoPlaysAndTheRewardReachesTheGame() throws Exception {
        loadAd();
        Activity adsShow = Robolectric.buildActivity(AdsShowActivity.class).setup().get();
        // AdsShowActivity only hands off: it finishes itself and starts the reward video page with
        // the loaded ad.
        assertTrue(adsShow.isFinishing());
        Intent adIntent = shadowOf(adsShow).getNextStartedActivity();
        assertEquals(KSRewardVideoActivity.class.getName(), adIntent.getComponent().getClassName());

        ActivityController<KSRewardVideoActivity> page = Robolectric.buildActivity(KSRewardVideoActivity.class, adIntent).setup();
        AdTestSupport.startVideo(page.get(), 1000);
        // Playing: the next ad is asked for at once.
        AdTestSupport.await(() -> server.getLoads().size() == 2);
        View close = page.get().findViewById(ResourceUtils.getId("ksad_video_close"));
        // The close button stays hidden at the start of playback.
        assertEquals(View.GONE, close.getVisibility());

        // Advancing the main looper by 8 seconds runs the timed steps of the page, after which the
        // close button is shown.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, close.getVisibility());
        // A landing-page ad opens its page when the video ends.
        assertNotNull(ShadowDialog.getLatestDialog());
        // Waits for the first four reports the page sends to the server and checks their values in
        // order.
        assertEquals(Arrays.asList(1, 399, 400, 2), AdTestSupport.awaitReports(server, 4));
        assertTrue(events.contains("AD_VIDEO_PLAYING"));
        assertTrue(events.contains("AD_VIDEO_FINISH"));

        close.performClick();
        assertTrue(page.get().isFinishing());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent done = broadcasts.get(broadcasts.size() - 1);
        // Closing the page ends it, and the last broadcast tells the game the ad is complete, with
        // the same position id as the request.
        assertEquals("ACTION_GAME_PLAYER_NOTI_AD_COMPLETE", done.getAction());
        assertEquals(90023001, done.getIntExtra("posId", 0));
    }

    @Test
    public void noAdReadyShowsATip() throws Exception {
        // With the server stopped before init no ad can load, so AdsShowActivity shows the tip
        // toast and finishes instead of starting the video page.
        server.stop();
        MyAdsManager.getInstance().initKwaiAd(home);
        Activity adsShow = Robolectric.buildActivity(AdsShowActivity.class).setup().get();
        assertTrue(adsShow.isFinishing());
        assertEquals("广告还没准备好，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
