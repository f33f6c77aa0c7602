package com.kwad.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kwad.sdk.cache.DiskCacheManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import adserver.AdServer;

/**
 * Starts the ad server stand-in for a test, points the SDK at it and clears the SDK's process-wide
 * state between tests (each test has a new application).
 */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    public static AdServer startServer() throws IOException {
        resetStatic(KsAdSDK.class, "sContext");
        resetStatic(KsAdSDK.class, "sAdManager");
        resetStatic(DiskCacheManager.class, "instance");
        AdServer server = new AdServer(0, new File("stubs/adserver/material")).start();
        System.setProperty(KsAdSDK.SERVER_PROPERTY, server.getBaseUrl());
        return server;
    }

    public static void resetStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (workers post their results there). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
