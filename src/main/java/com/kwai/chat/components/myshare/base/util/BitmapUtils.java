/*
 * Writes share images to disk, either from a Bitmap or from raw bytes. Both methods create the
 * parent folder first. They log IO failures through MyLog instead of throwing. byteToImage returns
 * the File even when the write failed.
 */
package com.kwai.chat.components.myshare.base.util;

import android.graphics.Bitmap;

import com.kwai.chat.components.mylogger.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Writes the bitmap to the file (its folder is created); failures are logged.
     */
    public static void bitmapToImage(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        // A null bitmap or file makes this a no-op, and nothing is logged.
        if (bitmap == null || file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 100 asks for the highest quality; lossless formats such as PNG ignore the quality
            // value.
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            MyLog.e(e);
        }
    }

    /**
     * Writes the bytes to dir/name (the folder is created) and returns that file; failures are
     * logged.
     */
    public static File byteToImage(byte[] data, String dir, String name) {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            MyLog.e(e);
        }
        return file;
    }
}
