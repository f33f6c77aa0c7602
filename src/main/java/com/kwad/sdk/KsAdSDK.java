/*
 * Holds the process-wide SDK state in static fields that init fills and the static getters return.
 * init stores the config, switches both logcat and file logging on config.debug, keeps the
 * application context from the first call, points the disk cache at its folder again, and creates
 * the ad manager once. Before the first init the getters return null, and LogSink writes nothing.
 */
package com.kwad.sdk;

import android.content.Context;

import com.kwad.sdk.cache.CacheConfig;
import com.kwad.sdk.cache.DiskCacheManager;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.proxy.AdVideoPlayerCreatorProxy;
import com.kwad.sdk.log.Logger;
import com.kwad.sdk.protocol.request.AdRequestManagerImpl;

import java.io.File;

/**
 * Entry point of the ad SDK. init may be called again (each home screen does); the first context
 * and cache stay, the latest config wins.
 */
public class KsAdSDK {
    /** System property with the ad server's base url; the default is the production ad server. */
    public static final String SERVER_PROPERTY = "ksad.server";
    private static final String DEFAULT_SERVER = "https://ad.example";

    private static Context sContext;
    private static SdkConfig sConfig;
    private static IAdRequestManager sAdManager;
    private static AdVideoPlayerCreatorProxy sVideoPlayerCreator;

    public static synchronized void init(Context context, SdkConfig config) {
        // config must not be null, because its debug flag is read on the next line.
        sConfig = config;
        Logger.configure("KsAdSDK", config.debug, config.debug);
        // Only the first context is kept, and as an application context it is not tied to the
        // Activity that called.
        if (sContext == null) {
            sContext = context.getApplicationContext();
        }
        // A fresh CacheConfig goes to DiskCacheManager on every call: 100 MB under the cache
        // directory's ksad folder, with app version 1.
        CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.context = sContext;
        cacheConfig.cacheDirectory = new File(sContext.getCacheDir(), "ksad");
        cacheConfig.appVersion = 1;
        cacheConfig.maxSizeMb = 100;
        DiskCacheManager.getInstance().init(cacheConfig);
        // Created only once, so every caller shares the same manager across repeated init calls.
        if (sAdManager == null) {
            sAdManager = new AdRequestManagerImpl();
        }
    }

    public static IAdRequestManager getAdManager() {
        return sAdManager;
    }

    public static Context getContext() {
        return sContext;
    }

    public static SdkConfig getConfig() {
        return sConfig;
    }

    public static String getServerUrl() {
        // The property is read on each call, so setting it later still takes effect.
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public static boolean isDebugLogEnable() {
        // Mirrors Logger's logcat switch, which init sets from config.debug.
        return Logger.isDebugEnabled();
    }

    public static AdVideoPlayerCreatorProxy getProxyForAdVideo() {
        // Null until the host app calls setProxyForAdVideo.
        return sVideoPlayerCreator;
    }

    /** The host app hands in its video player here; the ad page cannot play without one. */
    public static void setProxyForAdVideo(AdVideoPlayerCreatorProxy creator) {
        sVideoPlayerCreator = creator;
    }
}
