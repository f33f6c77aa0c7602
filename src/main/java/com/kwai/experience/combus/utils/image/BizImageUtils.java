package com.kwai.experience.combus.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.kwai.chat.components.myshare.base.util.DownLoader;

public class BizImageUtils {

    /**
     * The body of a GET of the URL, or null when the request fails or the answer is not 200.
     */
    public static byte[] downloadByteArray(String url) {
        return DownLoader.download(url);
    }

    public static Bitmap bytes2Bitmap(byte[] data) {
        // Null or empty data gives null without decoding, and decodeByteArray also gives null for
        // bytes it cannot decode.
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
