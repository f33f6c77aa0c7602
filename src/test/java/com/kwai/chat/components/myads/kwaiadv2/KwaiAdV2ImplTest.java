/*
 * Robolectric tests that drive KwaiAdV2Impl against a local ad server started by AdTestSupport.
 * setUp registers one insert scene and installs a dynamic-proxy IAdsCallback that appends each
 * callback's name to events, then calls init. showInsertAd preloads, waits for a successful ready,
 * shows the ad and builds the KsInteractionActivity from the intent it started. The page tests
 * then check the reports the server received, the close countdown, a player failure and the
 * download permission flow. videoPlayer wires MyAdVideoPlayer to ShadowMediaPlayer media and a
 * recording listener, and the cache tests check how isReady triggers loads.
 */
package com.kwai.chat.components.myads.kwaiadv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.AdTestSupport;
import com.kwad.sdk.export.proxy.AdVideoPlayerProxy;
import com.kwad.sdk.page.KsInteractionActivity;
import com.kwad.sdk.utils.ResourceUtils;
import com.kwai.chat.components.myads.base.AdsSceneInfo;
import com.kwai.chat.components.myads.base.AdsTypeEnum;
import com.kwai.chat.components.myads.base.IAdsCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class KwaiAdV2ImplTest {
    /**
     * The scene id is numeric because the impression report carries it back as the long posId,
     * compared with Long.parseLong(SCENE).
     */
    private static final String SCENE = "90023002";
    private AdServer server;
    private Application app;
    private Activity game;
    private KwaiAdV2Impl ads;
    /** Names of the IAdsCallback methods called, in order. */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.setupActivity(Activity.class);
        ads = new KwaiAdV2Impl();
        // Only this scene is registered, so every show and isReady call in these tests uses SCENE
        // with TYPE_INSERT.
        ads.setAllSceneIds(Arrays.asList(new AdsSceneInfo(SCENE, AdsTypeEnum.TYPE_INSERT, true)));
        // events is a synchronized list, so the await conditions can read it while callbacks from
        // whatever thread add to it.
        ads.setAdsCallback((IAdsCallback) Proxy.newProxyInstance(IAdsCallback.class.getClassLoader(),
                new Class<?>[]{IAdsCallback.class}, (proxy, method, args) -> {
                    // onAdsReady gets its third argument appended, so a success records
                    // "onAdsReadytrue" and a failure "onAdsReadyfalse"; every other callback is
                    // recorded by bare name.
                    events.add(method.getName() + (method.getName().equals("onAdsReady") ? args[2] : ""));
                    return null;
                }));
        ads.init(app, "90023", "app", false);
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp; aFailedLoadLetsTheNextAskLoadAgain replaces
        // the field, so the replacement is the one stopped here.
        server.stop();
    }

    /**
     * Shows the insert ad the way a game would and returns the ad page, already created, started
     * and resumed by setup().
     */
    private ActivityController<KsInteractionActivity> showInsertAd() throws Exception {
        ads.preloadAds(game, true);
        // showAds is asserted true below, so it is called only after the preload has reported
        // ready.
        AdTestSupport.await(() -> events.contains("onAdsReadytrue"));
        assertTrue(ads.showAds(game, SCENE, AdsTypeEnum.TYPE_INSERT, "game"));
        // Showing does not draw inline: it starts an activity from game, whose intent must target
        // KsInteractionActivity and is reused to build the page.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(KsInteractionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(KsInteractionActivity.class, intent).setup();
    }

    @Test
    public void insertAdIsShownFromItsCachedVideo() throws Exception {
        ActivityController<KsInteractionActivity> page = showInsertAd();
        // onAdsShow must already be recorded when the video has started, before any report
        // arrives.
        AdTestSupport.startVideo(page.get(), 500);
        assertTrue(events.contains("onAdsShow"));
        // Exactly two report types arrive, 1 then 399; the first report is the impression whose
        // JSON carries the show scene passed to showAds and the scene id as posId.
        List<Integer> reports = AdTestSupport.awaitReports(server, 2);
        assertEquals(Arrays.asList(1, 399), reports);
        JSONObject impression = new JSONObject(server.getReports().get(0));
        assertEquals("game", impression.getJSONObject("ext").getString("ext_showscene"));
        assertEquals(Long.parseLong(SCENE), impression.getLong("posId"));

        // The page can be closed once the countdown has run out.
        View close = page.get().findViewById(ResourceUtils.getId("ksad_video_close"));
        // After 4 seconds of main-looper time the close button is still hidden, and it is visible
        // after 5, so the countdown ends between the two.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.GONE, close.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Clicking close finishes the page and reports onAdsComplete to the app's callback.
        close.performClick();
        assertTrue(page.get().isFinishing());
        assertTrue(events.contains("onAdsComplete"));
    }

    /** The app's ad video player on a view that has its surface, its events told into the list. */
    private MyAdVideoPlayer videoPlayer(ShadowMediaPlayer.MediaInfo media, List<String> told) {
        // Every data source gets the same media info, so the URL passed to play does not matter.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> media);
        TextureView view = new TextureView(game);
        MyAdVideoPlayer player = new MyAdVideoPlayer(game, view);
        player.setOnPlayerEventListener((AdVideoPlayerProxy.OnPlayerEventListener) Proxy.newProxyInstance(
                AdVideoPlayerProxy.class.getClassLoader(), new Class<?>[]{AdVideoPlayerProxy.OnPlayerEventListener.class},
                (proxy, method, args) -> {
                    told.add(method.getName());
                    return null;
                }));
        // The view is never attached to a window, so the listener the player installed is called
        // directly to hand it a surface.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        return player;
    }

    @Test
    public void adVideoBufferingStopsThenRestartsPlayback() {
        // Duration 8000 ms with no preparation delay, so playback begins as soon as the looper
        // runs.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(8000, 0);
        // A 500 ms buffer underrun at 1000 ms into playback; within the 3 seconds idled below the
        // listener hears the stop and then the restart.
        media.scheduleBufferUnderrunAtOffset(1000, 500);
        List<String> told = new ArrayList<>();
        videoPlayer(media, told).play("http://127.0.0.1/ad.mp4");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Exactly these two events in this order, and nothing else is told within the 3 seconds.
        assertEquals(Arrays.asList("onPlayerStopped", "onPlayerStarted"), told);
    }

    @Test
    public void adVideoReleasedWhilePreparingStaysStoppedAndIsReleasedOnce() {
        List<String> told = new ArrayList<>();
        // A 1000 ms preparation delay, so the release on the next lines lands while the player is
        // still preparing.
        MyAdVideoPlayer player = videoPlayer(new ShadowMediaPlayer.MediaInfo(8000, 1000), told);
        player.play("http://127.0.0.1/ad.mp4");
        player.release();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Preparation would have finished within the 3 seconds, yet the released player does not
        // start.
        assertFalse(player.isPlaying());

        // played again, it gets a new player and leaves the released one be
        player.play("http://127.0.0.1/ad.mp4");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Across the release and the replay the listener hears exactly one onPlayerStopped.
        assertTrue(player.isPlaying());
        assertEquals(Arrays.asList("onPlayerStopped"), told);
    }

    @Test
    public void aCacheMissLoadsOnceAndOnlyOnce() throws Exception {
        // Both asks miss the cache and return false at once, yet the server sees only one load and
        // the callbacks show a single load start and success.
        assertFalse(ads.isReady(SCENE, AdsTypeEnum.TYPE_INSERT));
        assertFalse(ads.isReady(SCENE, AdsTypeEnum.TYPE_INSERT));
        AdTestSupport.await(() -> ads.isReady(SCENE, AdsTypeEnum.TYPE_INSERT));
        assertEquals(1, server.getLoads().size());
        assertEquals(Arrays.asList("onAdsLoadStart", "onAdsReadytrue"), events);
    }

    @Test
    public void aFailedLoadLetsTheNextAskLoadAgain() throws Exception {
        // With the server stopped the first load fails and reports onAdsReadyfalse.
        server.stop();
        assertFalse(ads.isReady(SCENE, AdsTypeEnum.TYPE_INSERT));
        AdTestSupport.await(() -> events.contains("onAdsReadyfalse"));
        // Port 0 takes any free port, so ksad.server is pointed at the new server's base URL
        // before the next ask.
        server = new AdServer(0, new java.io.File("stubs/adserver/material")).start();
        System.setProperty("ksad.server", server.getBaseUrl());
        // This ask still returns false, but since the earlier load failed it starts a new one,
        // which the await then sees succeed.
        assertFalse(ads.isReady(SCENE, AdsTypeEnum.TYPE_INSERT));
        AdTestSupport.await(() -> ads.isReady(SCENE, AdsTypeEnum.TYPE_INSERT));
    }

    @Test
    public void aPlayerErrorClosesThePage() throws Exception {
        ActivityController<KsInteractionActivity> page = showInsertAd();
        // No media info for the file: the player cannot open it.
        View video = page.get().findViewById(ResourceUtils.getId("ksad_video_textureview"));
        ((android.view.TextureView) video).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 100, 100);
        // Once the surface arrives the player fails to open the file; the page finishes and both
        // onAdsShowFailed and onAdsComplete are reported.
        assertTrue(page.get().isFinishing());
        assertTrue(events.contains("onAdsShowFailed"));
        assertTrue(events.contains("onAdsComplete"));
    }

    @Test
    public void downloadAdAsksForStorageBeforeItDownloads() throws Exception {
        // With download ads served, the end bar is visible and its last child is taken as the
        // download button.
        server.setDownloadAds(true);
        ActivityController<KsInteractionActivity> page = showInsertAd();
        ViewGroup bar = page.get().findViewById(ResourceUtils.getId("ksad_playendbar"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        View download = bar.getChildAt(bar.getChildCount() - 1);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

        // Without storage permission the first click only requests WRITE_EXTERNAL_STORAGE; a
        // denial delivered with the same request code starts no download and reports no click.
        download.performClick();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(asked[0], shadowOf(page.get()).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(page.get()).getLastRequestedPermission().requestCode;
        page.get().onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(events.contains("onAdsClick"));
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // Once the permission is granted, the click goes straight through: onAdsClick, one
        // DownloadManager request and a report of type 2 among the next two.
        shadowOf(app).grantPermissions(asked);
        download.performClick();
        assertTrue(events.contains("onAdsClick"));
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(AdTestSupport.awaitReports(server, 2).contains(2));
    }
}
