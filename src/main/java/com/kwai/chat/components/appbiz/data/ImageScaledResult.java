/*
 * Holds a scaled width and height together with the Fresco scale type to use.
 */
package com.kwai.chat.components.appbiz.data;

import com.facebook.drawee.drawable.ScalingUtils;

public class ImageScaledResult {
    public int scaledW;
    public int scaledH;
    public ScalingUtils.ScaleType scaleType;
}
