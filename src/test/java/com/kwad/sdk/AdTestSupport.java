/*
 * Robolectric helpers for ad SDK tests. startServer resets the SDK's static singletons and points
 * it at a new AdServer. await drives the paused main looper while polling, awaitReports reads the
 * action types of the reports the server collected, and startVideo plays the ad page's video by
 * hand.
 */
package com.kwad.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;

import com.kwad.sdk.cache.DiskCacheManager;
import com.kwad.sdk.utils.ResourceUtils;
import com.kwai.experience.combus.CombusTestEnv;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

/**
 * Starts the ad server stand-in for a test, points the SDK at it and clears the SDK's process-wide
 * state between tests (each test has a new application).
 */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    public static AdServer startServer() throws IOException, ReflectiveOperationException {
        // Cleared by reflection, so the SDK and the disk cache rebuild against the new test
        // application instead of keeping the previous test's.
        CombusTestEnv.clearStatic(KsAdSDK.class, "sContext");
        CombusTestEnv.clearStatic(KsAdSDK.class, "sAdManager");
        CombusTestEnv.clearStatic(DiskCacheManager.class, "instance");
        AdServer server = new AdServer(0, new File("stubs/adserver/material")).start();
        System.setProperty(KsAdSDK.SERVER_PROPERTY, server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (workers post their results there). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs every task queued on the paused main looper, so results posted by workers
            // arrive before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the 10 s loop, failing with timed out if the condition is still
        // false.
        assertTrue("timed out", condition.call());
    }

    /** The action types of the reports the server got, in order, once there are count of them. */
    public static List<Integer> awaitReports(final AdServer server, final int count) throws Exception {
        // Waits for at least count reports; the returned list may hold more if others arrived.
        await(() -> server.getReports().size() >= count);
        List<Integer> actions = new ArrayList<>();
        for (String report : server.getReports()) {
            actions.add(new JSONObject(report).getInt("actionType"));
        }
        return actions;
    }

    /**
     * Gives the ad page's video view a surface, so the player starts: it plays for playMs and
     * shows its first frame.
     */
    public static void startVideo(Activity page, int playMs) {
        // Every data source reports an 8000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        TextureView video = page.findViewById(ResourceUtils.getId("ksad_video_textureview"));
        // Handing the view a surface is what lets the player start.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        // Advances the main looper's clock by playMs, so playback runs that long.
        ShadowLooper.idleMainLooper(playMs, TimeUnit.MILLISECONDS);
        video.getSurfaceTextureListener().onSurfaceTextureUpdated(null);
    }
}
