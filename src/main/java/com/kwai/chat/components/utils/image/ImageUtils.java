/*
 * Reads an image's width and height by decoding only its header bounds, so no pixel data is
 * loaded; the dimensions come back in the Options object.
 */
package com.kwai.chat.components.utils.image;

import android.graphics.BitmapFactory;

public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * 只解码边界取图片宽高；从不返回null，失败时outWidth/outHeight为-1
     */
    public static BitmapFactory.Options getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            options.outWidth = -1;
            options.outHeight = -1;
        }
        return options;
    }
}
