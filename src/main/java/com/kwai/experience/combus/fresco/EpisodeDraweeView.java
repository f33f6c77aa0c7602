/*
 * Drawee view for thumbnails that turns a source URL into a size-specific one through
 * ResourceConfig before handing it to the parent view's loader. The placeholder, circle-rounding
 * and border-color setters all work on the view's GenericDraweeHierarchy. The first two build a
 * default hierarchy from the application resources when none is set yet. The border setter only
 * changes rounding that already exists, so circle rounding must be enabled before a border color
 * is applied.
 */
package com.kwai.experience.combus.fresco;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.experience.combus.config.data.ResourceConfig;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用于显示缩略图的DraweeView
 *
 */
public class EpisodeDraweeView extends CustomSimpleDraweeView {
    /**
     * Static, so every instance shares one list; CopyOnWriteArrayList lets threads read it without
     * locking, and each write copies the backing array.
     */
    private static CopyOnWriteArrayList<String> sGeneratingFiles = new CopyOnWriteArrayList<>();


    public EpisodeDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public EpisodeDraweeView(Context context) {
        super(context);
    }

    public EpisodeDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpisodeDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EpisodeDraweeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }


    @Override
    public void setImageURI(String url) {
        super.setImageURI(url);
    }

    /**
     * 显示90px的缩略图
     */
    public void setImageURI90(String url) {
        // Each size helper calls super directly, so none of them goes through this class's
        // setImageURI override.
        super.setImageURI(ResourceConfig.getScaledUrl(url, ResourceConfig.IMAGE_SIZE_90));
    }

    /**
     * 显示160px的缩略图
     */
    public void setImageURI160(String url) {
        super.setImageURI(ResourceConfig.getScaledUrl(url, ResourceConfig.IMAGE_SIZE_160));
    }

    /**
     * 显示320px的缩略图
     */
    public void setImageURI320(String url) {
        super.setImageURI(ResourceConfig.getScaledUrl(url, ResourceConfig.IMAGE_SIZE_320));
    }

    /**
     * 显示480px的缩略图
     */
    public void setImageURI480(String url) {
        super.setImageURI(ResourceConfig.getScaledUrl(url, ResourceConfig.IMAGE_SIZE_480));
    }

    /**
     * 显示720px的缩略图
     */
    public void setImageURI720(String url) {
        super.setImageURI(ResourceConfig.getScaledUrl(url, ResourceConfig.IMAGE_SIZE_720));
    }

    /**
     * 显示原图
     */
    public void setImageURIOriginal(String url) {
        super.setImageURI(ResourceConfig.getScaledUrl(url, ResourceConfig.IMAGE_SIZE_ORIGINAL));
    }

    /**
     * 设置占位图
     */
    public void setPlaceHolderRes(int resId) {
        // Zero or negative ids count as no placeholder and leave the hierarchy untouched.
        if (resId <= 0)
            return;
        if (!hasHierarchy()) {
            setHierarchy(new GenericDraweeHierarchyBuilder(GlobalData.app().getResources()).build());
        }
        getHierarchy().setPlaceholderImage(resId, ScalingUtils.ScaleType.CENTER_CROP);
    }


    /**
     * 设置是否作为Circle Icon
     */
    public void setRoundAsCircle(final boolean isRoundAsCircle) {
        if (!hasHierarchy()) {
            setHierarchy(new GenericDraweeHierarchyBuilder(GlobalData.app().getResources()).build());
        }
        // Passing false sets null rounding params, which removes the circle rounding together with
        // any border color stored in it.
        RoundingParams roundingParams = isRoundAsCircle ? RoundingParams.asCircle() : null;

        getHierarchy().setRoundingParams(roundingParams);
    }


    /**
     * 设置边框颜色
     */
    public void setBorderColor(@ColorInt int color) {
        // Without rounding params there is nothing to attach a border to, so the call does
        // nothing. After setRoundAsCircle(true), the existing params are updated and set again so
        // the hierarchy applies the new color.
        if (hasHierarchy() && getHierarchy().getRoundingParams() != null) {
            getHierarchy().setRoundingParams(getHierarchy().getRoundingParams().setBorderColor(color));
        }
    }

}
