/*
 * Sets up the Fresco image pipeline once per process and wires the app's memory callbacks into it.
 * `initFresco` sets up two disk caches under an app cache directory and the memory-cache parameter
 * suppliers. It also sets up a registry that keeps the pipeline's trimmable components in a static
 * list, so the system trim callbacks can forward to them. After that, `loadImage` fills a
 * `DraweeView`'s hierarchy with scale types, placeholder, failure image and rounding, then
 * installs a controller that tries a local file before a URL. The `getBitmap` family instead
 * fetches encoded bytes through the pipeline and decodes them with `BitmapFactory` on a chosen
 * executor, reporting through a callback or an RxJava `Observable`; these and the eviction helpers
 * depend on Fresco having been initialized.
 */
package com.kwai.experience.combus.fresco;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Closeables;
import com.facebook.common.logging.FLog;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.ByteConstants;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kwai.chat.components.appbiz.data.BaseImageData;
import com.kwai.chat.components.appbiz.release.V2ReleaseChannelManager;
import com.kwai.chat.components.appbiz.utils.AppBizUtils;
import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.FileUtils;
import com.kwai.experience.combus.base.AppConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class FrescoImageWorker {
    static final String TAG = "FrescoImageWorker";
    /**
     * Filled lazily by `getFrescoCacheDir` on its first call and never recomputed afterwards.
     */
    private static String sFrescoCacheDir;

    //fresco 注册的 MemoryTrimmable，在 onTrimMemory 中手动分发
    private static List<MemoryTrimmable> sMemoryTrimmableList = new ArrayList<>();

    /**
     * Registered by `initFresco` before `Fresco.initialize`, so a trim that arrives early finds an
     * empty trimmable list, and `clearMemoryCaches` swallows any failure.
     */
    private static ComponentCallbacks2 sFrescoComponentCallbacks2 = new ComponentCallbacks2() {
        @Override
        public void onTrimMemory(int level) {
            MyLog.w(TAG, "onTrimMemory level=" + level);
            // Levels are checked from highest to lowest. For example, level 40
            // (`TRIM_MEMORY_BACKGROUND`) is below `MODERATE` (60) but at least `RUNNING_CRITICAL`
            // (15), so it takes the third branch; levels under 15 trim nothing.
            if (level >= TRIM_MEMORY_COMPLETE) {
                clearMemoryCaches();
            } else if (level >= TRIM_MEMORY_MODERATE) {
                // Walks the components that Fresco added through the registry built in
                // `initFresco`; each component decides how much to drop for the given trim type.
                for (MemoryTrimmable memoryTrimmable : sMemoryTrimmableList) {
                    memoryTrimmable.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
                }
            } else if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
                for (MemoryTrimmable memoryTrimmable : sMemoryTrimmableList) {
                    memoryTrimmable.trim(MemoryTrimType.OnCloseToDalvikHeapLimit);
                }
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {

        }

        @Override
        public void onLowMemory() {
            MyLog.w(TAG, "onLowMemory");
            // Treated like `TRIM_MEMORY_COMPLETE`: every memory cache is cleared rather than
            // trimmed.
            clearMemoryCaches();
        }
    };


    /**
     * Builds the path from the app cache directory plus a trailing `/fresco/`; `initFresco` falls
     * back to the sdcard directory if this call throws.
     */
    public static String getFrescoCacheDir() {
        if (sFrescoCacheDir == null) {
            sFrescoCacheDir = AppBizUtils.getAppCacheDirPath(false) + "/fresco/";
        }
        return sFrescoCacheDir;
    }

    /**
     * Creates the directory if it is missing on every call, so the returned `File` can be used as
     * a cache base right away.
     */
    public static File getFrescoSdcardDir() {
        File frescoCacheDir = new File(AppBizUtils.getAppSdcardDir(AppConfig.getAppName()), "fresco");
        FileUtils.ensureDirsExist(frescoCacheDir);
        return frescoCacheDir;
    }

    /**
     * The whole block is skipped once Fresco is initialized, so repeat calls do nothing. If Fresco
     * was initialized elsewhere first, the trim callbacks are never registered here.
     */
    public static void initFresco(Context context) {
        if (!Fresco.hasBeenInitialized()) {
            context.registerComponentCallbacks(sFrescoComponentCallbacks2);
            FrescoMemoryCacheParamsSupplier frescoMemoryCacheParamsSupplier = new FrescoMemoryCacheParamsSupplier((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            // Debug builds log everything from Fresco; other builds keep only errors.
            if (V2ReleaseChannelManager.isDebug()) {
                FLog.setMinimumLoggingLevel(Log.VERBOSE);
            } else {
                FLog.setMinimumLoggingLevel(Log.ERROR);
            }


            File frescoCacheDir;
            // Any failure while resolving the internal cache path switches both disk caches to the
            // sdcard directory.
            try {
                frescoCacheDir = new File(getFrescoCacheDir());
            } catch (Throwable e) {
                MyLog.e(e.getMessage());
                frescoCacheDir = getFrescoSdcardDir();
            }
            // An exception while building the config or initializing is only logged; Fresco then
            // stays uninitialized, and a later call runs this block again.
            try {
                // Main cache goes in `main_v1` under the chosen base. It is capped at 150 MB,
                // dropping to 50 MB when disk space is low and 15 MB when very low.
                final DiskCacheConfig mainDiskCacheConfig = DiskCacheConfig.newBuilder(context)
                        .setBaseDirectoryPath(frescoCacheDir)
                        .setBaseDirectoryName("main_v1")
                        .setMaxCacheSize(150 * ByteConstants.MB)
                        .setMaxCacheSizeOnLowDiskSpace(50 * ByteConstants.MB)
                        .setMaxCacheSizeOnVeryLowDiskSpace(15 * ByteConstants.MB)
                        .setVersion(1)
                        .build();
                // Separate cache for requests that choose the small-image cache, in `small_v1`,
                // with caps of 50, 15 and 5 MB.
                final DiskCacheConfig smallImageDiskCacheConfig = DiskCacheConfig.newBuilder(context)
                        .setBaseDirectoryPath(frescoCacheDir)
                        .setBaseDirectoryName("small_v1")
                        .setMaxCacheSize(50 * ByteConstants.MB)
                        .setMaxCacheSizeOnLowDiskSpace(15 * ByteConstants.MB)
                        .setMaxCacheSizeOnVeryLowDiskSpace(5 * ByteConstants.MB)
                        .setVersion(1)
                        .build();
                // `RGB_565` stores 2 bytes per pixel instead of 4 and has no alpha. Downsampling
                // lets resize options shrink the decode itself. Buffer memory chunks are used with
                // native code turned off.
                ImagePipelineConfig pipelineConfig = ImagePipelineConfig.newBuilder(context)

                        .setMainDiskCacheConfig(mainDiskCacheConfig)
                        .setSmallImageDiskCacheConfig(smallImageDiskCacheConfig)
                        .setEncodedMemoryCacheParamsSupplier(frescoMemoryCacheParamsSupplier.getEncodedMemorySupplier())
                        .setBitmapMemoryCacheParamsSupplier(frescoMemoryCacheParamsSupplier.getBitmapMemorySupplier())
                        .setMemoryTrimmableRegistry(new MemoryTrimmableRegistry() {
                            @Override
                            public void registerMemoryTrimmable(MemoryTrimmable memoryTrimmable) {
                                // Fresco calls this while building its pipeline; the list is what
                                // `onTrimMemory` iterates, so anything not added here is never
                                // trimmed by it.
                                sMemoryTrimmableList.add(memoryTrimmable);

                            }

                            @Override
                            public void unregisterMemoryTrimmable(MemoryTrimmable memoryTrimmable) {
                                sMemoryTrimmableList.remove(memoryTrimmable);
                            }
                        })
                        .setBitmapsConfig(Bitmap.Config.RGB_565)
                        .setDownsampleEnabled(true)
                        .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                        .experiment().setNativeCodeDisabled(true)
                        .build();
                Fresco.initialize(context, pipelineConfig);
                // Must follow `Fresco.initialize`, because the controller builder supplier handed
                // to `CustomSimpleDraweeView` comes from the initialized Fresco.
                CustomSimpleDraweeView.initialize(Fresco.getDraweeControllerBuilderSupplier());
            } catch (Exception e) {
                MyLog.e(e);
            }
        }
    }

    /**
     * 参数非法时返回 false
     */
    public static boolean loadImage(final BaseImageData data, final DraweeView<GenericDraweeHierarchy> draweeView) {
        // Same as the three-argument form with no controller listener.
        return loadImage(data, draweeView, null);
    }

    /**
     * 参数非法时返回 false
     */
    public static boolean loadImage(final BaseImageData data, final DraweeView<GenericDraweeHierarchy> draweeView, final CustomFrescoBaseControllerListener listener) {
        // Rejects input before touching the view, so the view keeps its current image and
        // controller.
        if (data == null || draweeView == null) {
            MyLog.e("FrescoImageWorker loadImage illegal parameters!");
            return false;
        }
        // A default hierarchy is built only when the view has none. An existing hierarchy keeps
        // its other settings, but the fields below overwrite it.
        if (!draweeView.hasHierarchy()) {
            draweeView.setHierarchy(new GenericDraweeHierarchyBuilder(GlobalData.app().getResources())
                    .build());
        }
        draweeView.getHierarchy().setActualImageScaleType(data.actualImageScaleType);
        // A positive resource id wins over the bitmap. If neither is set, whatever placeholder the
        // hierarchy already has stays in place.
        if (data.placeholderResId > 0) {
            draweeView.getHierarchy().setPlaceholderImage(data.placeholderResId, data.placeholderScaleType);
        } else if (data.placeholderBitmap != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(GlobalData.app().getResources(), data.placeholderBitmap);
            draweeView.getHierarchy().setPlaceholderImage(bitmapDrawable, data.placeholderScaleType);
        }
        // This check accepts an id of 0, so `failureBitmap` is used only when `failureResId` is
        // negative.
        if (data.failureResId >= 0) {
            draweeView.getHierarchy().setFailureImage(data.failureResId, data.failureScaleType);
        } else if (data.failureBitmap != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(GlobalData.app().getResources(), data.failureBitmap);
            draweeView.getHierarchy().setFailureImage(bitmapDrawable, data.failureScaleType);
        }
        // A new `RoundingParams` is built on every call, replacing any rounding left from an
        // earlier load on the same view.
        RoundingParams roundingParams = new RoundingParams();

        roundingParams.setRoundAsCircle(data.isCircle);
        if (data.roundingMethod != null) {
            roundingParams.setRoundingMethod(data.roundingMethod);
        }
        // A color of 0 means no overlay is set.
        if (data.overlayColor != 0) {
            roundingParams.setOverlayColor(data.overlayColor);
        }
        // Radii apply only to non-circular images with at least one positive corner. For example,
        // only `roundTopLeftRadius` = 8 yields radii (8, 0, 0, 0), passed clockwise from the
        // top-left.
        if (!data.isCircle && (data.roundBottomLeftRadius > 0f ||
                data.roundBottomRightRadius > 0f ||
                data.roundTopLeftRadius > 0f ||
                data.roundTopRightRadius > 0f)) {
            roundingParams.setCornersRadii(data.roundTopLeftRadius, data.roundTopRightRadius, data.roundBottomRightRadius, data.roundBottomLeftRadius);
        }
        if (data.hasBorder) {
            roundingParams.setBorder(data.borderColor, data.borderWidth);
        }
        draweeView.getHierarchy().setRoundingParams(roundingParams);
        ImageRequestBuilder filePathRequestBuilder = null;
        if (!TextUtils.isEmpty(data.filePath)) {
            filePathRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(data.filePath)));
            // Both sizes must be positive. For example, 200×0 clears the resize, and the file
            // decodes at full size apart from downsampling.
            if (data.filePathResizeWidth > 0 && data.filePathResizeHeight > 0) {
                filePathRequestBuilder.setResizeOptions(new ResizeOptions(data.filePathResizeWidth, data.filePathResizeHeight));
            } else {
                filePathRequestBuilder.setResizeOptions(null);
            }
            // Rotation follows the image's own orientation data; thumbnail previews are enabled
            // only for the local-file request.
            filePathRequestBuilder.setRotationOptions(RotationOptions.autoRotate())
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setCacheChoice(data.cacheChoice);
            if (data.imageDecodeOptions != null) {
                filePathRequestBuilder.setImageDecodeOptions(data.imageDecodeOptions);
            }
        }
        ImageRequestBuilder urlRequestBuilder = null;
        if (!TextUtils.isEmpty(data.url)) {
            urlRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(data.url));
            if (data.urlResizeWidth > 0 && data.urlResizeHeight > 0) {
                urlRequestBuilder.setResizeOptions(new ResizeOptions(data.urlResizeWidth, data.urlResizeHeight));
            } else {
                urlRequestBuilder.setResizeOptions(null);
            }
            urlRequestBuilder.setRotationOptions(RotationOptions.autoRotate())
                    .setCacheChoice(data.cacheChoice);
            if (data.imageDecodeOptions != null) {
                urlRequestBuilder.setImageDecodeOptions(data.imageDecodeOptions);
            }
        }
        //如果有本地文件，则先加载本地，失败再加载网络
        ImageRequest[] imageRequestList = null;
        // Array order matters: the controller shows the first request that can be satisfied, so
        // the file comes before the URL. With neither source the array stays `null`.
        if (filePathRequestBuilder != null && urlRequestBuilder != null) {
            imageRequestList = new ImageRequest[]{filePathRequestBuilder.build(), urlRequestBuilder.build()};
        } else if (filePathRequestBuilder != null) {
            imageRequestList = new ImageRequest[]{filePathRequestBuilder.build()};
        } else if (urlRequestBuilder != null) {
            imageRequestList = new ImageRequest[]{urlRequestBuilder.build()};
        }

        ImageRequestBuilder lowUrlRequestBuilder = null;
        // The low-resolution request is shown while the main request loads; it gets no resize
        // options.
        if (!TextUtils.isEmpty(data.lowResUrl)) {
            lowUrlRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(data.lowResUrl));
            lowUrlRequestBuilder.setRotationOptions(RotationOptions.autoRotate()).setCacheChoice(data.cacheChoice);
            if (data.imageDecodeOptions != null) {
                lowUrlRequestBuilder.setImageDecodeOptions(data.imageDecodeOptions);
            }
        }
        // Passing the old controller lets Fresco reuse it instead of building a new one.
        PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setLowResImageRequest(lowUrlRequestBuilder == null ? null : lowUrlRequestBuilder.build())
                .setFirstAvailableImageRequests(imageRequestList)
                .setAutoPlayAnimations(data.isAutoPlay);
        if (listener != null) {
            pipelineDraweeControllerBuilder.setControllerListener(listener);
        }
        // Returns `true` even when no request was built, because only null arguments count as
        // illegal.
        draweeView.setController(pipelineDraweeControllerBuilder.build());
        return true;
    }


    /**
     * 辅助类
     */
    public interface GetBitmapCallBack {
        /**
         * The bitmap can be `null`, because `BitmapFactory.decodeStream` returns `null` for bytes
         * it cannot decode.
         */
        void onSuccess(Bitmap bitmap);

        void onFail();
    }

    public interface DownloadCallBack {
        void onProgress(float progress);

        void onSuccess(String path);

        void onFail();
    }

    /**
     * 获取bitmap callback 在 UIThread
     */
    public static void getBitmapCallBackUIThread(String url, GetBitmapCallBack callBack) {
        // Fresco's UI-thread executor runs the callback at once when already on the main thread,
        // and otherwise posts it there.
        getBitmap(url, callBack, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * 获取bitmap callback 在 IO Thread
     */
    public static void getBitmapCallBackIOThread(String url, GetBitmapCallBack callBack) {
        // Same fetch as the UI variant; only the thread that decodes and calls back differs.
        getBitmap(url, callBack, AsyncTaskManager.getShortTimeConsumingThreadPoolExecutor());
    }

    /**
     * 获取bitmap callback 在 NetworkIO Thread
     */
    public static void getBitmapCallBackNetworkThread(String url, GetBitmapCallBack callBack) {
        // Uses the pool meant for long-running work, which the sized download below also uses.
        getBitmap(url, callBack, AsyncTaskManager.getLongTimeConsumingThreadPoolExecutor());
    }


    /**
     * 根据给定的宽度获取bitmap
     * options 用于decode
     */
    public static void getDownloadBitmapWithWH(String url, final GetBitmapCallBack callBack, final int width, final int height, @Nullable final BitmapFactory.Options options) {
        // A null callback makes the call a no-op; an empty URL fails synchronously on the caller's
        // thread.
        if (callBack == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            callBack.onFail();
            return;
        }
        // Without decode options or with a non-positive size, falls back to a full-size decode on
        // the long-running pool.
        if (options == null || width <= 0 || height <= 0) {
            getBitmapCallBackNetworkThread(url, callBack);
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        // Fetches encoded bytes rather than a decoded image, so the sample size can be chosen here
        // before decoding.
        DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline().fetchEncodedImage(request, GlobalData.app());
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // Intermediate results are ignored; only the final result is decoded.
                if (!dataSource.isFinished()) {
                    return;
                }
                CloseableReference<PooledByteBuffer> imageReference = dataSource.getResult();
                // A null final result returns without calling either callback method.
                if (imageReference == null) {
                    return;
                }
                InputStream is = new PooledByteBufferInputStream(imageReference.get());
                try {
                    // Two-pass decode on the caller's `Options`. The first pass reads only the
                    // bounds into `outWidth` and `outHeight`, the sample size is chosen from them,
                    // and the second pass decodes pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(is, null, options);
                    options.inSampleSize = calculateInSampleSize(options, width, height);
                    options.inJustDecodeBounds = false;
                    // The bounds pass consumed the stream, so it is rewound before the real
                    // decode.
                    is.reset();
                    Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                    callBack.onSuccess(bitmap);
                } catch (Exception e) {
                    MyLog.e("getBitmapLocalCopy e=" + e.getMessage());
                    callBack.onFail();
                } finally {
                    // Runs on every path, so the pooled buffer returns to Fresco whether decoding
                    // succeeded or threw.
                    Closeables.closeQuietly(is);
                    CloseableReference.closeSafely(imageReference);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // Pipeline failures such as network errors arrive here instead of in
                // `onNewResultImpl`.
                callBack.onFail();
            }

        }, AsyncTaskManager.getLongTimeConsumingThreadPoolExecutor());
    }


    /**
     * Needs `outWidth` and `outHeight` from a bounds-only decode. For example, 4000×3000 into
     * 500×500 has halves 2000×1500; the loop goes 1→2→4 and stops at 375. The result 4 gives
     * 1000×750, still at least the target.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int viewWidth, int viewHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1; // 默认不压缩
        if (height > viewHeight || width > viewWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > viewHeight
                    && (halfWidth / inSampleSize) > viewWidth) { // 计算最大的inSampleSize值，该值为2的幂
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Shared body of the three callback variants; each fetches encoded bytes and decodes them at
     * full size on the given executor.
     */
    private static void getBitmap(String url, final GetBitmapCallBack callBack, Executor executor) {
        if (TextUtils.isEmpty(url)) {
            if (callBack != null) {
                callBack.onFail();
            }
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline().fetchEncodedImage(request, GlobalData.app());
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                if (!dataSource.isFinished()) {
                    return;
                }
                CloseableReference<PooledByteBuffer> imageReference = dataSource.getResult();
                // The stream reads straight from the pooled buffer, so the `finally` block must
                // release both the stream and the reference.
                InputStream is = new PooledByteBufferInputStream(imageReference.get());
                try {
                    ImageFormatChecker.getImageFormat(is);
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    callBack.onSuccess(bitmap);
                } catch (Exception e) {
                    // The same message is logged on every decode failure, so the log line alone
                    // does not tell which method failed.
                    MyLog.e("getBitmapLocalCopy e=" + e.getMessage());
                    if (callBack != null) {
                        callBack.onFail();
                    }
                } finally {
                    Closeables.closeQuietly(is);
                    CloseableReference.closeSafely(imageReference);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                // `callBack` may be `null` here, so every failure path checks it first.
                if (callBack != null) {
                    callBack.onFail();
                }
            }
        }, executor);
    }

    /**
     * 异步获取bitmap 没 wh 宽高要求
     */
    public static Observable<Bitmap> getBitmapCallBackIOThread(final String url) {
        // Cold observable: each subscription starts its own fetch. It emits one bitmap and
        // completes on the short-running pool, or errors at once when the URL is empty.
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final ObservableEmitter<Bitmap> emitter) throws Exception {
                if (TextUtils.isEmpty(url)) {
                    emitter.onError(new Throwable("url  is empty "));
                    return;
                }
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
                DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline().fetchEncodedImage(request, GlobalData.app());
                dataSource.subscribe(new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                        if (!dataSource.isFinished()) {
                            return;
                        }
                        CloseableReference<PooledByteBuffer> imageReference = dataSource.getResult();
                        InputStream is = new PooledByteBufferInputStream(imageReference.get());
                        try {
                            ImageFormatChecker.getImageFormat(is);
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            // Once the subscriber has disposed, results are dropped instead of
                            // emitted, but the fetch itself is not cancelled here.
                            if (!emitter.isDisposed()) {
                                emitter.onNext(bitmap);
                                emitter.onComplete();
                            }
                        } catch (Exception e) {
                            MyLog.e("getBitmapLocalCopy e=" + e.getMessage());
                            if (!emitter.isDisposed()) {
                                emitter.onError(e);
                            }
                        } finally {
                            Closeables.closeQuietly(is);
                            CloseableReference.closeSafely(imageReference);
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                        if (!emitter.isDisposed()) {
                            // Pipeline failures become a generic error without the underlying
                            // cause.
                            emitter.onError(new Throwable(" bitmap is null"));
                        }
                    }
                }, AsyncTaskManager.getShortTimeConsumingThreadPoolExecutor());
            }
        });

    }

    /**
     * 清理内存缓存
     */
    public static void evictMemoryCache(String url) {
        // Evicts by the URI of the pipeline's bitmap cache key rather than the raw URL, so the key
        // factory's normalization matches cached entries. Empty URLs are ignored and failures are
        // only logged.
        if (!TextUtils.isEmpty(url)) {
            try {
                ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
                String cacheKey = Fresco.getImagePipeline().getCacheKeyFactory().getBitmapCacheKey(imageRequestBuilder.build(), null).getUriString();
                Fresco.getImagePipeline().evictFromMemoryCache(Uri.parse(cacheKey));
            } catch (Exception e) {
                MyLog.e(e);
            }
        }
    }

    /**
     * 这个 可以清除内存缓存和disk缓存
     */
    public static void evictCache(Uri uri) {
        // Removes the URI from both memory and disk caches; unlike the other helpers, it has no
        // guard or `catch`.
        Fresco.getImagePipeline().evictFromCache(uri);
    }

    /**
     * Called from the trim callbacks; exceptions, such as those raised before Fresco is
     * initialized, are swallowed so the callback never throws.
     */
    private static void clearMemoryCaches() {
        try {
            Fresco.getImagePipeline().clearMemoryCaches();
        } catch (Exception ig) {
            // 忽略清理失败
        }

    }

}
