/*
 * Runs the ad SDK against a local AdServer that is started before and stopped after every test,
 * with KsAdSDK initialised on the Robolectric application each time. loadInteraction turns the
 * asynchronous listener callback into a returned list by blocking until the callback has filled
 * it. The tests cover a load with no fill, a load with the server down, a reward ad whose video
 * material is absent, and debug logging to a file.
 */
package com.kwad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kwad.sdk.cache.DiskCacheManager;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.KsInteractionAd;
import com.kwad.sdk.export.i.KsRewardVideoAd;
import com.kwad.sdk.protocol.model.AdScene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class KsAdSDKTest {
    /**
     * Replaced inside adWithoutItsVideoIsNotEnabled, so tearDown stops whichever server is current
     * at the end of the test.
     */
    private AdServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Debug is off here; debugLogGoesToTheLogFile re-initialises with debug on when it needs
        // logging.
        KsAdSDK.init(app, new SdkConfig.Builder().appId("90023").appName("app").debug(false).build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns a two-element list: the result code at index 0 and the ad list at index 1. The test
     * code never reads a callback's message argument.
     */
    private List<Object> loadInteraction(long posId) throws Exception {
        final List<Object> result = new ArrayList<>();
        KsAdSDK.getAdManager().loadInteractionAd(new AdScene(posId), new IAdRequestManager.InteractionAdListener() {
            @Override
            public void onInteractionAdLoad(int code, String msg, List<KsInteractionAd> ads) {
                result.add(code);
                result.add(ads);
            }
        });
        // The callback fills the list on whatever thread the SDK uses, so the test polls until it
        // is non-empty instead of reading it straight after the call.
        AdTestSupport.await(() -> !result.isEmpty());
        return result;
    }

    @Test
    public void failedLoadsStillCallBackWithNoAds() throws Exception {
        // Another app's position: the server has no ad for it.
        List<Object> noFill = loadInteraction(12345L);
        // A no-fill response still reaches the listener, with the server's no-ad code and an empty
        // list rather than a null one.
        assertEquals(AdServer.RESULT_NO_AD, noFill.get(0));
        assertTrue(((List<?>) noFill.get(1)).isEmpty());
        // Server gone: the listener still hears of it, so the caller can ask again.
        server.stop();
        List<Object> down = loadInteraction(90023001L);
        // With the server stopped the code is -1, and the ad list is still empty rather than null,
        // so a caller can test it without a null check.
        assertEquals(-1, down.get(0));
        assertTrue(((List<?>) down.get(1)).isEmpty());
    }

    @Test
    public void adWithoutItsVideoIsNotEnabled() throws Exception {
        server.stop();
        // The new server has a material directory without the video file, and its base URL is
        // published through the system property so the SDK's requests reach it and not the stopped
        // server.
        server = new AdServer(0, new File("target/no-material")).start();
        System.setProperty(KsAdSDK.SERVER_PROPERTY, server.getBaseUrl());
        final List<KsRewardVideoAd> loaded = new ArrayList<>();
        KsAdSDK.getAdManager().loadRewardVideoAd(new AdScene(90023001L), new IAdRequestManager.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(int code, String msg, List<KsRewardVideoAd> ads) {
                loaded.addAll(ads);
            }
        });
        // Waits for at least one ad, so get(0) below cannot fail on an empty list.
        AdTestSupport.await(() -> !loaded.isEmpty());
        assertFalse(loaded.get(0).isAdEnable());
        // The ad is delivered but disabled, and nothing was written to the disk cache under the
        // video's URL.
        File video = DiskCacheManager.getInstance().getCacheFile(server.getBaseUrl() + "/material/video.mp4");
        assertFalse(video.exists());
    }

    @Test
    public void debugLogGoesToTheLogFile() throws Exception {
        KsAdSDK.init(app, new SdkConfig.Builder().appId("90023").appName("app").debug(true).build());
        assertTrue(KsAdSDK.isDebugLogEnable());
        com.kwad.sdk.log.Logger.error("DiskCache", "disk full");
        File log = new File(app.getFilesDir(), "ksad_log/ksad.log");
        String text = new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8");
        // matches() must cover the whole file, so the file must hold exactly one line: a HH:MM:SS
        // time, the tag in brackets, the message and a newline. Any earlier log output fails the
        // test. The file text is the failure message.
        assertTrue(text, text.matches("\\d\\d:\\d\\d:\\d\\d \\[DiskCache] disk full\\n"));
    }
}
