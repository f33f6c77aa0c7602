/*
 * Describes how one image should be loaded and drawn with Fresco: a remote url or local file
 * source, placeholder and failure images, scale types, a circle or rounded-corner shape with a
 * border, fade and cache choice. Most fields take their starting value from a shared static
 * DefaultConfig when an instance is constructed. Callers therefore install a config once through
 * setDefultConfig and then adjust single fields on each instance. DefaultConfig is a chained
 * builder whose private fields the outer class reads directly.
 */
package com.kwai.chat.components.appbiz.data;

import android.graphics.Bitmap;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

public class BaseImageData {
    /**
     * Read by the field initializers below on each construction, so replacing it changes only
     * instances created afterwards, never existing ones.
     */
    private static DefaultConfig sDefultConfig = new DefaultConfig();

    public static void setDefultConfig(DefaultConfig defultConfig) {
        // A null config is ignored, so this field never becomes null for the initializers that
        // dereference it.
        if (defultConfig != null) {
            sDefultConfig = defultConfig;
        }
    }

    public BaseImageData() {}

    /**
     * Field initializers run before this body, so the given resource replaces the default
     * placeholder while every other default still applies.
     */
    public BaseImageData(@ColorRes @DrawableRes
                         int defaultDrawableColor) {
        placeholderResId = defaultDrawableColor;
    }

    /**
     * 数据源，远程地址，如果本地有占位图的话，可以为null
     */
    public String url;
    /**
     * 先显示的低清图地址
     */
    public String lowResUrl;
    public int urlResizeWidth;
    public int urlResizeHeight;

    /**
     * 数据源，磁盘或内存缓存路径，可以为null
     */
    public String filePath;
    public int filePathResizeWidth;
    public int filePathResizeHeight;

    /**
     * 占位符：真正加载图片时候显示的占位图片：placeholderResId 或 placeholderBitmap
     *
     * @see android.graphics.drawable.ColorDrawable#ColorDrawable(int)
     */
    @ColorRes
    @DrawableRes
    public int placeholderResId = sDefultConfig.placeholderResId;
    public Bitmap placeholderBitmap = sDefultConfig.placeholderBitmap;

    /**
     * 占位图的缩放类型
     * 默认 CENTER
     */
    public ScalingUtils.ScaleType placeholderScaleType = sDefultConfig.placeholderScaleType;

    /**
     * 如果地址非法或者网络图片下载失败时使用：failureResId 或 failureBitmap
     */
    @ColorRes
    @DrawableRes
    public int failureResId = sDefultConfig.failureResId;
    public Bitmap failureBitmap = sDefultConfig.failureBitmap;

    /**
     * 如果地址非法或者网络图片下载失败时使用 failureScaleType.
     * 默认 CENTER
     */
    public ScalingUtils.ScaleType failureScaleType = sDefultConfig.failureScaleType;

    /**
     * 是否是圆形图片，默认false，默认是矩形图片
     */
    public boolean isCircle = sDefultConfig.isCircle;

    /**
     * 圆角矩形的圆角方式和各个角的半径，-1 表示未设置
     */
    public RoundingParams.RoundingMethod roundingMethod;
    /**
     * 圆角外的覆盖色，0 表示不覆盖
     */
    @ColorInt
    public int overlayColor;
    public float roundTopLeftRadius = -1;
    public float roundTopRightRadius = -1;
    public float roundBottomLeftRadius = -1;
    public float roundBottomRightRadius = -1;

    /**
     * Scale type for the loaded image itself, separate from the placeholder and failure scale
     * types.
     */
    public ScalingUtils.ScaleType actualImageScaleType = sDefultConfig.actualImageScaleType;

    /**
     * 圆角矩形的边框颜色   默认黑色
     */
    @ColorInt
    public int borderColor = sDefultConfig.borderColor;

    /**
     * 圆角矩形的边框宽度 默认 1
     */
    public int borderWidth = sDefultConfig.borderWidth;
    public boolean hasBorder = sDefultConfig.hasBorder;

    public boolean isAutoPlay = sDefultConfig.isAutoPlay;

    // 可定制属性参考 GenericDraweeHierarchyBuilder类
    public ImageDecodeOptions imageDecodeOptions;
    /**
     * Fade length copied from DefaultConfig, 75 unless the config was changed; cacheChoice
     * likewise starts at CacheChoice.DEFAULT.
     */
    public int fadeDuration = sDefultConfig.fadeDuration;
    public ImageRequest.CacheChoice cacheChoice = sDefultConfig.cacheChoice;

    /**
     * Holds the defaults copied into each new BaseImageData. Every setter stores its argument
     * without checks, including null, and returns this so calls can be chained, e.g. new
     * DefaultConfig().setCircle(true).setFadeDuration(0).
     */
    public static class DefaultConfig {
        /**
         * 占位符：真正加载图片时候显示的占位图片：placeholderResId 或 placeholderBitmap
         *
         * @see android.graphics.drawable.ColorDrawable#ColorDrawable(int)
         */
        @ColorRes
        @DrawableRes
        private int placeholderResId = android.R.color.white;
        /**
         * No bitmap by default, so only the white color resource above is set as the placeholder.
         */
        private Bitmap placeholderBitmap;

        /**
         * 占位图的缩放类型
         * 默认 CENTER
         */
        private ScalingUtils.ScaleType placeholderScaleType = ScalingUtils.ScaleType.CENTER;

        /**
         * 如果地址非法或者网络图片下载失败时使用：failureResId 或 failureBitmap
         */
        @ColorRes
        @DrawableRes
        private int failureResId = -1;
        /**
         * Null by default; failureResId above starts at -1 rather than a real resource id.
         */
        private Bitmap failureBitmap;

        /**
         * 如果地址非法或者网络图片下载失败时使用 failureScaleType.
         * 默认 CENTER
         */
        private ScalingUtils.ScaleType failureScaleType = ScalingUtils.ScaleType.CENTER;

        /**
         * 是否是圆形图片，默认false，默认是矩形图片
         */
        private boolean isCircle = false;

        private ScalingUtils.ScaleType actualImageScaleType = ScalingUtils.ScaleType.CENTER;
        /**
         * Default fade of 75, copied into each instance's fadeDuration.
         */
        private int fadeDuration = 75;
        /**
         * 圆角矩形的边框颜色   默认黑色
         */
        @ColorInt
        private int borderColor = 0xff000000;
        /**
         * 圆角矩形的边框宽度 默认 1
         */
        private int borderWidth = 1;
        /**
         * The border is off by default, even though borderColor is opaque black (0xff000000 in
         * ARGB) and borderWidth is 1.
         */
        private boolean hasBorder = false;
        private boolean isAutoPlay = false;
        /**
         * CacheChoice.DEFAULT is Fresco's ordinary disk cache, as opposed to the SMALL cache.
         */
        private ImageRequest.CacheChoice cacheChoice = ImageRequest.CacheChoice.DEFAULT;

        public DefaultConfig setPlaceholderResId(@ColorRes @DrawableRes int placeholderResId) {
            this.placeholderResId = placeholderResId;
            return this;
        }

        public DefaultConfig setPlaceholderBitmap(Bitmap placeholderBitmap) {
            this.placeholderBitmap = placeholderBitmap;
            return this;
        }

        public DefaultConfig setPlaceholderScaleType(ScalingUtils.ScaleType placeholderScaleType) {
            this.placeholderScaleType = placeholderScaleType;
            return this;
        }

        /**
         * Unlike the placeholder setter, this one carries no resource annotations, so lint does
         * not check the id passed here.
         */
        public DefaultConfig setFailureResId(int failureResId) {
            this.failureResId = failureResId;
            return this;
        }

        public DefaultConfig setFailureBitmap(Bitmap failureBitmap) {
            this.failureBitmap = failureBitmap;
            return this;
        }

        public DefaultConfig setFailureScaleType(ScalingUtils.ScaleType failureScaleType) {
            this.failureScaleType = failureScaleType;
            return this;
        }

        public DefaultConfig setCircle(boolean circle) {
            isCircle = circle;
            return this;
        }

        public DefaultConfig setActualImageScaleType(ScalingUtils.ScaleType actualImageScaleType) {
            this.actualImageScaleType = actualImageScaleType;
            return this;
        }

        public DefaultConfig setHasBorder(boolean hasBorder) {
            this.hasBorder = hasBorder;
            return this;
        }

        public DefaultConfig setAutoPlay(boolean autoPlay) {
            isAutoPlay = autoPlay;
            return this;
        }

        public DefaultConfig setCacheChoice(ImageRequest.CacheChoice cacheChoice) {
            this.cacheChoice = cacheChoice;
            return this;
        }

        public DefaultConfig setFadeDuration(int fadeDuration) {
            this.fadeDuration = fadeDuration;
            return this;
        }

        public DefaultConfig setBorderColor(@ColorInt int borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        public DefaultConfig setBorderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }
    }
}
