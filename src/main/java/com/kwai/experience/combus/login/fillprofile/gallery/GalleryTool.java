/*
 * Starts the system picker for images. When the host activity passes the result back, it decodes
 * the chosen image, cuts its centered square, scales that to CROP_SIZE pixels per side and writes
 * it as a JPEG in the cache directory. The file path then goes to the listener; no callback
 * happens when the pick or the crop fails.
 */
package com.kwai.experience.combus.login.fillprofile.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.CloseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Picks an image from the album and crops it to a square avatar, saved as a JPEG in the cache
 * directory. The pick result arrives in the host activity, which hands it to onActivityResult.
 */
public class GalleryTool {
    private static final String TAG = "GalleryTool";

    public static final int REQUEST_CODE_ALBUM = 9001;
    private static final int CROP_SIZE = 320;

    public interface GalleryListener {
        void onImageCrop(String cropImagePath);
    }

    private final GalleryListener mListener;

    public GalleryTool(GalleryListener listener) {
        mListener = listener;
    }

    public void startAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            // With no app that handles the pick this throws; the exception is logged and no result
            // ever arrives.
            activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
        } catch (Exception e) {
            MyLog.e(TAG, e);
        }
    }

    /**
     * The result code is not passed in, so a cancelled pick, which brings no data or URI, is
     * caught by these checks and returns early.
     */
    public void onActivityResult(Activity activity, int requestCode, Intent data) {
        if (requestCode != REQUEST_CODE_ALBUM || data == null || data.getData() == null) {
            return;
        }
        // The crop runs on the calling thread, so decoding and writing the file finish before the
        // listener is called.
        String path = crop(activity, data.getData());
        if (path != null && mListener != null) {
            mListener.onImageCrop(path);
        }
    }

    private static String crop(Activity activity, Uri uri) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            Bitmap source = BitmapFactory.decodeStream(in);
            // decodeStream gives null for data that is not an image.
            if (source == null) {
                return null;
            }
            // The shorter side sets the size of the square, which is centered on the longer side.
            // A 1200 by 800 image gives side 800 at x offset 200 and y offset 0.
            int side = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                    (source.getHeight() - side) / 2, side, side);
            // Smaller squares are scaled up to 320 as well; the filter flag smooths the scaling.
            Bitmap avatar = Bitmap.createScaledBitmap(square, CROP_SIZE, CROP_SIZE, true);
            // The time in the name gives each crop a new file, and earlier crops stay in the cache
            // directory.
            File file = new File(activity.getCacheDir(), "avatar_crop_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            MyLog.e(TAG, e);
            return null;
        } finally {
            // Both streams are closed on every path, including the early return and an exception.
            CloseUtils.closeQuietly(in);
            CloseUtils.closeQuietly(out);
        }
    }
}
