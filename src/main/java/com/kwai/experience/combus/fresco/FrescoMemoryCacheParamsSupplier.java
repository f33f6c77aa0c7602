package com.kwai.experience.combus.fresco;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.kwai.chat.components.mylogger.MyLog;

/**
 * Picks the Fresco memory-cache limits once, at construction, from the device memory class. The
 * two suppliers then hand out those fixed values. In every tier the bitmap cache gets a larger
 * total than the encoded cache.
 */
public class FrescoMemoryCacheParamsSupplier {

    /**
     * The maximum number of bytes available for the memory cache.
     */
    private static final int MAX_CACHE_SIZE = 4 * 8 * ByteConstants.MB;

    /**
     * The maximum size of the items that can be put on the memory cache.
     */
    private static final int MAX_CACHE_ENTRY_SIZE = 4 * ByteConstants.MB;

    /**
     * The maximum number of cache entries available for the memory cache.
     */
    private static final int MAX_CACHE_ENTRIES = 64;

    /**
     * The maximum number of eviction queue entries for memory cache.
     */
    private static final int MAX_EVICTION_QUEUE_ENTRIES = 24;

    /**
     * The maximum number of bytes in the eviction queue for memory cache.
     */
    private static final int MAX_EVICTION_QUEUE_SIZE = 6 * ByteConstants.MB;

    private ActivityManager mActivityManager;
    private Supplier<MemoryCacheParams> mEncodedMemorySupplier;
    private Supplier<MemoryCacheParams> mBitmapMemorySupplier;

    public FrescoMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.mActivityManager = activityManager;
        // mActivityManager must be set first, because initSuppliers reads the memory class from
        // it. A null manager fails here.
        initSuppliers();
    }

    public Supplier<MemoryCacheParams> getBitmapMemorySupplier() {
        return mBitmapMemorySupplier;
    }

    public Supplier<MemoryCacheParams> getEncodedMemorySupplier() {
        return mEncodedMemorySupplier;
    }

    private void initSuppliers() {
        // 获取应用能使用的最大内存
        int maxMemory = Math.min(mActivityManager.getMemoryClass() * ByteConstants.MB,
                Integer.MAX_VALUE);

        // 依据各内存状况定制缓冲策略参数
        int bMaxCacheSize;
        int bMaxCacheEntries;
        int bMaxEvictionQueueSize;
        int bMaxEvictionQueueEntries;
        int bMaxCacheEntrySize;

        int eMaxCacheSize;
        int eMaxCacheEntries;
        int eMaxEvictionQueueSize;
        int eMaxEvictionQueueEntries;
        int eMaxCacheEntrySize;

        // Tiers compare against multiples of MAX_CACHE_SIZE (32 MB): below 32, below 64, below 128
        // MB, and everything above. For example, a memory class of 48 gives 48 MB and falls in the
        // second tier.
        if (maxMemory < MAX_CACHE_SIZE) {
            // Smallest tier: bitmap cache 4 MB, 16 entries, 1 MB per entry. Encoded cache 1 MB, 8
            // entries, 200 KB per entry. Neither cache has an eviction queue.
            bMaxCacheSize = MAX_CACHE_SIZE / 8;
            bMaxCacheEntries = MAX_CACHE_ENTRIES / 4;
            bMaxEvictionQueueSize = 0;
            bMaxEvictionQueueEntries = 0;
            bMaxCacheEntrySize = MAX_CACHE_ENTRY_SIZE / 4;

            eMaxCacheSize = MAX_CACHE_SIZE / 32;
            eMaxCacheEntries = MAX_CACHE_ENTRIES / 8;
            eMaxEvictionQueueSize = 0;
            eMaxEvictionQueueEntries = 0;
            eMaxCacheEntrySize = 200 * ByteConstants.KB;
        } else if (maxMemory < MAX_CACHE_SIZE * 2) {
            // 32 MB * 3 / 16 = 6 MB, and 64 / 8 * 3 = 24 entries. The encoded cache gets 2 MB and
            // 16 entries, still with no eviction queue.
            bMaxCacheSize = MAX_CACHE_SIZE * 3 / 16;
            bMaxCacheEntries = MAX_CACHE_ENTRIES / 8 * 3;
            bMaxEvictionQueueSize = 0;
            bMaxEvictionQueueEntries = 0;
            bMaxCacheEntrySize = MAX_CACHE_ENTRY_SIZE / 4;

            eMaxCacheSize = MAX_CACHE_SIZE / 16;
            eMaxCacheEntries = MAX_CACHE_ENTRIES / 4;
            eMaxEvictionQueueSize = 0;
            eMaxEvictionQueueEntries = 0;
            eMaxCacheEntrySize = 300 * ByteConstants.KB;
        } else if (maxMemory < MAX_CACHE_SIZE * 4) {
            // Bitmap cache 12 MB, 32 entries, 2 MB per entry, eviction queue 3 MB / 12 entries.
            // Encoded cache 3 MB, 24 entries, 600 KB per entry, queue 2 MB / 8 entries.
            bMaxCacheSize = MAX_CACHE_SIZE * 3 / 8;
            bMaxCacheEntries = MAX_CACHE_ENTRIES / 2;
            bMaxEvictionQueueSize = 3 * ByteConstants.MB;
            bMaxEvictionQueueEntries = MAX_CACHE_ENTRIES * 3 / 16;
            bMaxCacheEntrySize = MAX_CACHE_ENTRY_SIZE / 2;

            eMaxCacheSize = 3 * ByteConstants.MB;
            eMaxCacheEntries = MAX_CACHE_ENTRIES * 3 / 8;
            eMaxEvictionQueueSize = 2 * ByteConstants.MB;
            eMaxEvictionQueueEntries = MAX_CACHE_ENTRIES / 8;
            eMaxCacheEntrySize = 600 * ByteConstants.KB;
        } else {
            // Full limits: bitmap cache 32 MB, 64 entries, 4 MB per entry, queue 6 MB / 24
            // entries. Encoded cache 4 MB, 32 entries, 1 MB per entry, queue 3 MB / 12 entries.
            bMaxCacheSize = MAX_CACHE_SIZE;
            bMaxCacheEntries = MAX_CACHE_ENTRIES;
            bMaxEvictionQueueSize = MAX_EVICTION_QUEUE_SIZE;
            bMaxEvictionQueueEntries = MAX_EVICTION_QUEUE_ENTRIES;
            bMaxCacheEntrySize = MAX_CACHE_ENTRY_SIZE;

            eMaxCacheSize = MAX_CACHE_SIZE / 8;
            eMaxCacheEntries = MAX_CACHE_ENTRIES / 2;
            eMaxEvictionQueueSize = 3 * ByteConstants.MB;
            eMaxEvictionQueueEntries = MAX_CACHE_ENTRIES * 3 / 16;
            eMaxCacheEntrySize = MAX_CACHE_ENTRY_SIZE / 4;
        }

        if (MyLog.enableDebugLog()) {
            MyLog.d("bMaxCacheSize=" + bMaxCacheSize + ", bMaxCacheEntries="
                    + bMaxCacheEntries);
            MyLog.d("eMaxCacheSize=" + eMaxCacheSize + ", eMaxCacheEntries="
                    + eMaxCacheEntries);
        }

        // 设置解码Bitmap的缓存
        mBitmapMemorySupplier = new BitmapMemoryCacheParamsSupplier(bMaxCacheSize,
                bMaxCacheEntries,
                bMaxEvictionQueueSize,
                bMaxEvictionQueueEntries,
                bMaxCacheEntrySize);
        // 设置未解码图片的编码缓存
        mEncodedMemorySupplier = new EncodedMemoryCacheParamsSupplier(eMaxCacheSize,
                eMaxCacheEntries,
                eMaxEvictionQueueSize,
                eMaxEvictionQueueEntries,
                eMaxCacheEntrySize);
    }

    /**
     * Returns the encoded-cache limits exactly as passed in. Each get() builds a new
     * MemoryCacheParams from the same values.
     */
    static class EncodedMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

        /**
         * The maximum number of bytes available for the memory cache.
         */
        private int mMaxCacheSize = MAX_CACHE_SIZE;

        /**
         * The maximum number of cache entries available for the memory cache.
         */
        private int mMaxCacheEntries = MAX_CACHE_ENTRIES;

        /**
         * The maximum number of bytes in the eviction queue for memory cache.
         */
        private int mMaxEvictionQueueSize = MAX_EVICTION_QUEUE_SIZE;

        /**
         * The maximum number of eviction queue entries for memory cache.
         */
        private int mMaxEvictionQueueEntries = MAX_EVICTION_QUEUE_ENTRIES;

        /**
         * The maximum size of the items that can be put on the memory cache.
         */
        private int mMaxCacheEntrySize = MAX_CACHE_ENTRY_SIZE;

        /**
         * The field defaults above are always replaced here.
         */
        public EncodedMemoryCacheParamsSupplier(int maxCacheSize, int maxCacheEntries,
                                                int maxEvictionQueueSize, int maxEvictionQueueEntries, int maxCacheEntrySize) {
            mMaxCacheSize = maxCacheSize;
            mMaxCacheEntries = maxCacheEntries;
            mMaxEvictionQueueSize = maxEvictionQueueSize;
            mMaxEvictionQueueEntries = maxEvictionQueueEntries;
            mMaxCacheEntrySize = maxCacheEntrySize;
        }

        @Override
        public MemoryCacheParams get() {
            return new MemoryCacheParams(
                    mMaxCacheSize,
                    mMaxCacheEntries,
                    mMaxEvictionQueueSize,
                    mMaxEvictionQueueEntries,
                    mMaxCacheEntrySize);
        }
    }

    /**
     * Like the encoded supplier, but get() scales some limits by API level.
     */
    static class BitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

        /**
         * The maximum number of bytes available for the memory cache.
         */
        private int mMaxCacheSize = MAX_CACHE_SIZE;

        /**
         * The maximum number of cache entries available for the memory cache.
         */
        private int mMaxCacheEntries = MAX_CACHE_ENTRIES;

        /**
         * The maximum number of bytes in the eviction queue for memory cache.
         */
        private int mMaxEvictionQueueSize = MAX_EVICTION_QUEUE_SIZE;

        /**
         * The maximum number of eviction queue entries for memory cache.
         */
        private int mMaxEvictionQueueEntries = MAX_EVICTION_QUEUE_ENTRIES;

        /**
         * The maximum size of the items that can be put on the memory cache.
         */
        private int mMaxCacheEntrySize = MAX_CACHE_ENTRY_SIZE;

        public BitmapMemoryCacheParamsSupplier(int maxCacheSize, int maxCacheEntries,
                                               int maxEvictionQueueSize, int maxEvictionQueueEntries, int maxCacheEntrySize) {
            mMaxCacheSize = maxCacheSize;
            mMaxCacheEntries = maxCacheEntries;
            mMaxEvictionQueueSize = maxEvictionQueueSize;
            mMaxEvictionQueueEntries = maxEvictionQueueEntries;
            mMaxCacheEntrySize = maxCacheEntrySize;
        }

        @Override
        public MemoryCacheParams get() {
            // For example, in the 64 to 128 MB tier below API 21: 64 entries and 4 MB per entry,
            // but still 12 MB in total. In the two lower tiers the zero eviction queue stays zero
            // when doubled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return new MemoryCacheParams(
                        mMaxCacheSize,
                        mMaxCacheEntries,
                        mMaxEvictionQueueSize,
                        mMaxEvictionQueueEntries,
                        mMaxCacheEntrySize);
            } else {
                // API 21 以下，除缓存总大小外其余参数加倍
                return new MemoryCacheParams(
                        mMaxCacheSize,
                        mMaxCacheEntries * 2,
                        mMaxEvictionQueueSize * 2,
                        mMaxEvictionQueueEntries * 2,
                        mMaxCacheEntrySize * 2);
            }
        }
    }
}
