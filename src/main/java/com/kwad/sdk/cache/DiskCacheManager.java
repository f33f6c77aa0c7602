/*
 * Holds the process-wide DiskLruCache that maps material URLs to files. init must run once with a
 * CacheConfig before use; until then downloadToCache and getCacheFile log an error and return
 * false or null. A URL's key is IoUtils.toFileName(url), which is used both to edit the entry and
 * to build the file path that getCacheFile returns.
 */
package com.kwad.sdk.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.kwad.sdk.log.Logger;

import java.io.File;
import java.io.IOException;

public class DiskCacheManager {
    private static DiskCacheManager instance;
    private Context context;
    private DiskLruCache diskLruCache;

    private DiskCacheManager() {}

    /**
     * Lazily creates the singleton under a class lock. The inner null check keeps two threads that
     * both saw null from creating two instances.
     */
    public static DiskCacheManager getInstance() {
        if (instance == null) {
            synchronized (DiskCacheManager.class) {
                if (instance == null) {
                    instance = new DiskCacheManager();
                }
            }
        }
        return instance;
    }

    private boolean isUninitialized() {
        if (diskLruCache == null) {
            Logger.error("DiskCache", "diskLruCache should be init before use");
            return true;
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public void init(CacheConfig cacheConfig) {
        // A later init call is ignored, even with a different config.
        if (diskLruCache != null) {
            return;
        }

        try {
            context = cacheConfig.context;

            if (!cacheConfig.cacheDirectory.exists()) {
                cacheConfig.cacheDirectory.mkdirs();
            }

            // maxSizeMb << 10 << 10 multiplies by 1024 twice, so 100 becomes 104857600 bytes. One
            // value per entry means each URL has a single file, at index 0. If open throws,
            // diskLruCache stays null and the manager stays uninitialized.
            diskLruCache = DiskLruCache.open(cacheConfig.cacheDirectory, cacheConfig.appVersion, 1, cacheConfig.maxSizeMb << 10 << 10);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * 将url指向的文件缓存
     */
    public boolean downloadToCache(String url){
        // Downloads url into the cache. It is true only when the download
        // committed and the file keyed by the url exists in the cache directory. It is false
        // before init or for an empty url.
        boolean cachedSuccess = false;
        if (isUninitialized() || TextUtils.isEmpty(url)) {
            return cachedSuccess;
        }
        String fileName = IoUtils.toFileName(url);

        cachedSuccess = MaterialDownloader.downloadToCache(diskLruCache, url, fileName);

        if (cachedSuccess) {
            File file = getCacheFile(url);
            if (file == null || !file.exists()) {
                cachedSuccess = false;
            }
        }
        return cachedSuccess;
    }

    public File getCacheDirectory(){
        return diskLruCache.getDirectory();
    }


    /**
     * Returns a path whether or not the file exists, so callers must test exists().
     */
    @Nullable
    public File getCacheFile(String url) {
        if (isUninitialized() || TextUtils.isEmpty(url)) {
            return null;
        }
        // DiskLruCache keeps value 0 of an entry in the file "<key>.0".
        return new File(getCacheDirectory(), IoUtils.toFileName(url) + ".0");
    }



    public void flush() {
        try {
            diskLruCache.flush();
        }catch (IOException e){
            e.printStackTrace();
        }
    }
}
