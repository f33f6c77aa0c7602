/*
 * Fresco controller listener that holds the target view only through a soft reference, so the
 * listener alone does not keep the view from being reclaimed when memory runs low, and it carries
 * the image data it was built for. Final-image and failure callbacks pass straight to the base
 * class, and intermediate images are ignored.
 */
package com.kwai.experience.combus.fresco;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.kwai.chat.components.appbiz.data.BaseImageData;

import java.lang.ref.SoftReference;

public class CustomFrescoBaseControllerListener extends BaseControllerListener<ImageInfo> {
    SoftReference<DraweeView<GenericDraweeHierarchy>> draweeViewSoftReference;
    BaseImageData baseImage;

    public CustomFrescoBaseControllerListener(DraweeView<GenericDraweeHierarchy> view, BaseImageData
            baseImage) {
        draweeViewSoftReference = new SoftReference<DraweeView<GenericDraweeHierarchy>>(view);
        this.baseImage = baseImage;
    }

    @Override
    public void onFinalImageSet(
            String id,
            ImageInfo imageInfo,
            Animatable animatable) {
        super.onFinalImageSet(id, imageInfo, animatable);
    }

    /**
     * Empty and does not call super, so intermediate frames get no handling here.
     */
    @Override
    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
    }


    @Override
    public void onFailure(String id, Throwable throwable) {
        super.onFailure(id, throwable);
    }
}
