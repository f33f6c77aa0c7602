/*
 * Plain mutable holder that KsAdSDK.init fills field by field before passing it to
 * DiskCacheManager.
 */
package com.kwad.sdk.cache;

import android.content.Context;

import java.io.File;

/**
 * Where DiskCacheManager keeps the ad material, and how much of it.
 */
public class CacheConfig {
    public Context context;
    public File cacheDirectory;
    public int appVersion;
    public int maxSizeMb;
}
