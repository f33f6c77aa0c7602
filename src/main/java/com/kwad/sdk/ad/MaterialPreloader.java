/*
 * Makes sure an ad's video materials, their cover images and the app icon are in the shared disk
 * cache, and reports whether they are. preload walks the default AdInfo's material features and,
 * for each video feature, downloads any of those files whose cache file is absent.
 * isMaterialCached repeats the walk but checks only the video and icon, not the covers. When debug
 * logging is on, each video feature's downloads are timed, and logJumpDuration measures from the
 * last finished preload to the show call.
 */
package com.kwad.sdk.ad;

import android.text.TextUtils;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.cache.DiskCacheManager;
import com.kwad.sdk.log.Logger;
import com.kwad.sdk.protocol.model.AdInfo;
import com.kwad.sdk.protocol.model.AdTemplateSsp;
import com.kwad.sdk.utils.UrlUtils;

import java.io.File;

public class MaterialPreloader {

    private AdTemplateSsp adTemplate;

    /**
     * startTime and endTime are written only while debug logging is enabled; otherwise they stay
     * 0.
     */
    private long startTime;

    private long endTime;

    /**
     * Key of the last video URL whose download began; stays null until a video feature is
     * preloaded with debug logging on.
     */
    private String materialKey;

    public MaterialPreloader(AdTemplateSsp adTemplate) {
        this.adTemplate = adTemplate;
    }

    private void beginDownload(String url) {
        if (!KsAdSDK.isDebugLogEnable()) {
            return;
        }

        materialKey = UrlUtils.toKey(url);

        Logger.debug("KsAdSDK", this.materialKey + " start downloadFileSync VIDEO material url =" + url);

        endTime = System.currentTimeMillis();
        startTime = endTime;
    }

    private void endDownload() {
        if (!KsAdSDK.isDebugLogEnable()) {
            return;
        }

        endTime = System.currentTimeMillis();
        long duration = endTime - startTime;

        Logger.debug("KsAdSDK", this.materialKey + " end downloadFileSync cache time:" + duration);
    }


    /**
     * A null template is a no-op. Each download is synchronous. A failed one is not retried here
     * and simply leaves the file absent, which isMaterialCached then reports as not cached.
     */
    public void preload() {

        if (adTemplate == null) {
            return;
        }
        AdInfo adInfo = adTemplate.getDefaultAdInfo();
        for (AdInfo.AdMaterialInfo.MaterialFeature materialFeature : adInfo.adMaterialInfo.materralFeatures) {
            if (materialFeature.featureType == AdInfo.AdMaterialInfo.FEATURE_TYPE_VIDEO) {
                beginDownload(materialFeature.materialUrl);
                File videoCacheFile = DiskCacheManager.getInstance().getCacheFile(materialFeature.materialUrl);
                if (videoCacheFile == null || !videoCacheFile.exists()) {
                    DiskCacheManager.getInstance().downloadToCache(materialFeature.materialUrl);
                }

                File imgCacheFile = DiskCacheManager.getInstance().getCacheFile(materialFeature.coverUrl);
                if (imgCacheFile == null || !imgCacheFile.exists()) {
                    DiskCacheManager.getInstance().downloadToCache(materialFeature.coverUrl);
                }

                // The icon URL is shared by all features, so with several video features the
                // existence check skips it after the first successful download.
                if (!TextUtils.isEmpty(adInfo.adBaseInfo.appIconUrl)) {
                    File iconCacheFile = DiskCacheManager.getInstance().getCacheFile(adInfo.adBaseInfo.appIconUrl);
                    if (iconCacheFile == null || !iconCacheFile.exists()) {
                        DiskCacheManager.getInstance().downloadToCache(adInfo.adBaseInfo.appIconUrl);
                    }
                }

                endDownload();
            }
        }
    }

    /**
     * Example: with two video features, where the first has video and icon cached and the second
     * is missing its video, cacheState goes from -1 to 1 and then to 0, giving false. A template
     * with no video feature leaves -1 and also gives false.
     */
    public boolean isMaterialCached() {
        if (adTemplate == null) {
            return false;
        }

        AdInfo adInfo = adTemplate.getDefaultAdInfo();
        // -1: no video material seen, 0: some material missing, 1: all cached
        int cacheState = -1;
        for (AdInfo.AdMaterialInfo.MaterialFeature materialFeature : adInfo.adMaterialInfo.materralFeatures) {
            if (materialFeature.featureType == AdInfo.AdMaterialInfo.FEATURE_TYPE_VIDEO) {
                int videoCacheResult, iconCacheResult;
                File videoCacheFile = DiskCacheManager.getInstance().getCacheFile(materialFeature.materialUrl);
                if (videoCacheFile != null && videoCacheFile.exists()) {
                    videoCacheResult = 1;
                } else {
                    videoCacheResult = 0;
                }

                if (!TextUtils.isEmpty(adInfo.adBaseInfo.appIconUrl)) {
                    File iconCacheFile = DiskCacheManager.getInstance().getCacheFile(adInfo.adBaseInfo.appIconUrl);
                    if (iconCacheFile != null && iconCacheFile.exists()) {
                        iconCacheResult = 1;
                    } else {
                        iconCacheResult = 0;
                    }
                } else {
                    // An empty icon URL counts as cached.
                    iconCacheResult = 1;
                }

                if (videoCacheResult == 0 || iconCacheResult == 0) {
                    cacheState = 0;
                } else {
                    // Once any feature misses a file, cacheState stays 0, so one gap fails the whole
                    // ad.
                    if (cacheState == -1) {
                        cacheState = 1;
                    }
                }


            }
        }
        return cacheState > 0;
    }

    /**
     * Unlike the begin and end steps, this logs regardless of the debug flag, measuring from
     * endTime.
     */
    public void logJumpDuration() {
        long duration = System.currentTimeMillis() - endTime;
        Logger.debug("KsAdSDK", this.materialKey + " jump video time:" + duration);
    }
}
