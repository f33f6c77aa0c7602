/*
 * Reads a video file's display width and height from its metadata. The values are swapped when the
 * stored rotation is a quarter turn or three-quarter turn. It returns null whenever width or
 * height metadata is missing or reading fails.
 */
package com.kwai.chat.components.utils;

import android.media.MediaMetadataRetriever;

public final class VideoUtils {
    private VideoUtils() {
    }

    public static class Size {
        public int width;
        public int height;
    }

    /**
     * 视频宽高（已按旋转角交换），失败返回null
     */
    public static Size getVideoSize(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width == null || height == null) {
                return null;
            }
            int rotation = ConvertUtils.getInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            Size size = new Size();
            // E.g. a stream stored as 1920x1080 with rotation 90 comes back as width 1080, height
            // 1920; rotation 0 or 180 keeps the order.
            boolean swap = rotation == 90 || rotation == 270;
            size.width = ConvertUtils.getInt(swap ? height : width);
            size.height = ConvertUtils.getInt(swap ? width : height);
            return size;
        } catch (Exception e) {
            return null;
        } finally {
            // The retriever is released on every path, including the early null return; an
            // exception from release is swallowed.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
