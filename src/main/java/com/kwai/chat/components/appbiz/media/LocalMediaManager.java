/*
 * Reads images and videos from the Android MediaStore external content and turns each row into a
 * LocalMediaItem, filling in missing width and height from the file itself. A lazily created
 * singleton holds the MIME filters and the recent-item cap that shape the queries, plus cached
 * copies of the last recent list, the full video list and the album grouping. getRecentMediaList
 * merges the newest photos and videos by modification time. refreshAllLocalMediaBucketItemList
 * builds album groups from those caches plus a full image scan and posts them on EventBus.
 * getAllLocalMediaBucketItem serves that grouping and rebuilds it in the background once it is
 * more than two minutes old.
 */
package com.kwai.chat.components.appbiz.media;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.kwai.chat.components.appbiz.media.event.AllLocalMediaBucketItemListChangedEvent;
import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.VideoUtils;
import com.kwai.chat.components.utils.image.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 获取本地照片.
 *
 */
public class LocalMediaManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built instance.
     */
    private static volatile LocalMediaManager sInstance = null;

    /**
     * Starting value for mRecentMediaLimit; setRecentMediaLimit only accepts replacements between
     * 10 and 500.
     */
    private static final int DEFAULT_MAX_RECENT_MEDIA_COUNT = 200;

    /**
     * 开发者可以自定义设置获取哪些格式。
     * <p>
     * 如果设置成null或者空数组，则表示不过滤。
     */
    private String[] mPermittedImageMimeType = new String[]{"image/jpeg", "image/png"};
    /**
     * Each array serves as both the source of the placeholder count in the selection and the
     * selectionArgs of the query, so the two must stay in step.
     */
    private String[] mPermittedVideoMimeType = new String[]{"video/mp4"};

    /**
     * Caps the rows of each recent query and the merged photo-plus-video result.
     */
    private int mRecentMediaLimit = DEFAULT_MAX_RECENT_MEDIA_COUNT;

    private LocalMediaManager() {
    }

    /**
     * Builds one "mime_type = ? " clause per permitted type, joined by " or ". With the default
     * two image types this gives "mime_type = ?  or mime_type = ? ", and the array itself supplies
     * the two values.
     */
    private String getImageSelection() {
        if (mPermittedImageMimeType == null) {
            return null;
        }

        // An empty array is reset to null so that the query gets a null selection together with
        // null arguments, meaning no MIME filtering.
        if (mPermittedImageMimeType.length == 0) {
            mPermittedImageMimeType = null;
            return null;
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < mPermittedImageMimeType.length; i++) {
            if (i != 0) {
                sb.append(" or ");
            }
            sb.append(MediaStore.MediaColumns.MIME_TYPE + " = ? ");
        }

        return sb.toString();
    }

    /**
     * Same construction as getImageSelection, applied to the video type list; the default single
     * type yields one clause.
     */
    private String getVideoSelection() {
        if (mPermittedVideoMimeType == null) {
            return null;
        }

        if (mPermittedVideoMimeType.length == 0) {
            mPermittedVideoMimeType = null;
            return null;
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < mPermittedVideoMimeType.length; i++) {
            if (i != 0) {
                sb.append(" or ");
            }
            sb.append(MediaStore.MediaColumns.MIME_TYPE + " = ? ");
        }

        return sb.toString();
    }

    /**
     * 设置需要获取的图片格式，多个格式用数组的形式。格式为 image/xx, 比如image/jpeg, image/png
     *
     * 如果需要取消格式匹配，设置成null或者空数组。
     */
    public void setImagePermittedMimeType(String[] mimeType) {
        // The array is stored as given; a null or empty value turns MIME filtering off on the next
        // query.
        mPermittedImageMimeType = mimeType;
    }

    /**
     * 设置需要获取的视频格式，多个格式用数组的形式。格式为 video/xx
     * 如 video/mp4
     *
     * 如果需要取消格式匹配，设置成null或者空数组。
     */
    public void setVideoPermittedMimeType(String[] mimeType) {
        mPermittedVideoMimeType = mimeType;
    }

    /**
     * 设置最新的图片数量
     */
    public void setRecentMediaLimit(int limit) {
        // Setting the current value again is a no-op and starts no reload.
        if (limit == mRecentMediaLimit) {
            return;
        }

        // Values outside 10 to 500 are logged and ignored, so the cap stays as it was.
        if (limit < 10 || limit > 500) {
            MyLog.e("limit invalid:" + limit);
            return;
        }

        mRecentMediaLimit = limit;
        // Reloads the recent list on a background task with the new cap. It reuses the
        // include-video choice of the last load, which is false if no load has run yet.
        AsyncTaskManager.exeShortTimeConsumingTask(new Runnable() {
            @Override
            public void run() {
                getRecentMediaList(mRecentListIncludeVideo);
            }
        });

    }

    /**
     * 获取最新获取到mRecentMediaLimit个图片。
     *
     * @return 如果获取失败返回null
     */
    public ArrayList<LocalMediaItem> getRecentMediaList() {
        // Shorthand that loads images only.
        return getRecentMediaList(false);
    }


    /**
     * Album grouping built by refreshAllLocalMediaBucketItemList; it stays null until the first
     * build.
     */
    private List<LocalMediaBucketItem> mAllLocalMediaBucketItemList;
    /**
     * Wall-clock time of the last grouping build, used for the two-minute staleness check.
     */
    private long mLastRefreshAllLocalMediaBucketItemTime;
    /**
     * Last result of getRecentMediaList. The bucket builder reuses it as the first, "recent"
     * bucket.
     */
    private ArrayList<LocalMediaItem> mRecentLocalMediaItemList;
    /**
     * Last result of getAllLocalVideoList; it is reused for the all-videos bucket.
     */
    private ArrayList<LocalMediaItem> mLocalVideoItemList;


    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each creating one.
     */
    public static LocalMediaManager getInstance() {
        if (sInstance == null) {
            synchronized (LocalMediaManager.class) {
                if (sInstance == null) {
                    sInstance = new LocalMediaManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Records whether mRecentLocalMediaItemList holds videos. The bucket builder compares it with
     * the caller's flag to decide whether the cached list can be reused.
     */
    private boolean mRecentListIncludeVideo;

    /**
     * 获取最新获取到mRecentMediaLimit个图片
     *
     * @param includeVideo 是否包括video 如果设置为true 则包括了视频 false，则只返回图片
     * @return 如果获取失败返回null
     */
    public ArrayList<LocalMediaItem> getRecentMediaList(boolean includeVideo) {
        // The index from psv is handed to pev in finally, pairing the start and end logs of this
        // call on every exit path.
        int index = MyLog.psv("getRecentMediaList");
        ArrayList<LocalMediaItem> photoList = null;

        String projections[] = {MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
        };

        Cursor cursor = null;
        // Appends a LIMIT clause to the sort-order string, so at most mRecentMediaLimit rows come
        // back, newest modification first.
        String orderBy = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC LIMIT " + mRecentMediaLimit;


        try {
            cursor = GlobalData.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projections,
                    getImageSelection(), mPermittedImageMimeType, orderBy);

            // Created even when the cursor is null. A missing cursor therefore gives an empty
            // list; null is returned only after an exception.
            photoList = new ArrayList<>(mRecentMediaLimit);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LocalMediaItem local = new LocalMediaItem();
                    local.localPath = cursor.getString(0);
                    local.mediaMimeType = cursor.getString(1);
                    local.size = cursor.getLong(2);
                    local.width = cursor.getInt(3);
                    local.height = cursor.getInt(4);
                    local.mediaAdded = cursor.getLong(5);
                    local.mediaLastModified = cursor.getLong(6);
                    local.bucketId = cursor.getString(7);
                    local.bucketName = cursor.getString(8);

                    // A width or height of zero or less from MediaStore triggers a read of the
                    // image's own bounds through ImageUtils.
                    if (local.width <= 0 || local.height <= 0) {
                        BitmapFactory.Options bitmapOptions = ImageUtils.getBitmapSize(local.localPath);
                        local.width = bitmapOptions.outWidth;
                        local.height = bitmapOptions.outHeight;
                    }

                    photoList.add(local);
                }
            }

            // Stored before branching so the cached list and its include-video flag describe the
            // same load.
            mRecentListIncludeVideo = includeVideo;
            if (!includeVideo) {
                return mRecentLocalMediaItemList = photoList;
            } else {
                // Holds the merged output; the photo and video lists each come back already sorted
                // newest first.
                ArrayList<LocalMediaItem> result = new ArrayList<>(mRecentMediaLimit);
                String projectionsVideo[] = {MediaStore.Video.VideoColumns.DATA,
                        MediaStore.Video.VideoColumns.MIME_TYPE,
                        MediaStore.Video.VideoColumns.SIZE,
                        MediaStore.Video.VideoColumns.WIDTH,
                        MediaStore.Video.VideoColumns.HEIGHT,
                        MediaStore.Video.VideoColumns.DATE_ADDED,
                        MediaStore.Video.VideoColumns.DATE_MODIFIED,
                        MediaStore.Video.VideoColumns.BUCKET_ID,
                        MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.VideoColumns.DURATION
                };
                // 图片游标已读完，先关闭再查询视频
                if (cursor != null) {
                    // The image cursor is closed before the variable is reused. The finally block
                    // only sees the video cursor, so without this the first cursor would stay
                    // open.
                    cursor.close();
                    cursor = null;
                }
                cursor = GlobalData.app().getContentResolver()
                        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                projectionsVideo, getVideoSelection(),
                                mPermittedVideoMimeType, orderBy);
                ArrayList<LocalMediaItem> videoList = new ArrayList<>(mRecentMediaLimit);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        LocalMediaItem local = new LocalMediaItem();
                        local.localPath = cursor.getString(0);
                        local.mediaMimeType = cursor.getString(1);
                        local.size = cursor.getLong(2);
                        local.width = cursor.getInt(3);
                        local.height = cursor.getInt(4);
                        local.mediaAdded = cursor.getLong(5);
                        local.mediaLastModified = cursor.getLong(6);
                        local.bucketId = cursor.getString(7);
                        local.bucketName = cursor.getString(8);
                        // Only video rows carry a duration column, at index 9 of projectionsVideo.
                        local.duration = cursor.getInt(9);
                        // Missing video dimensions are read from the file through VideoUtils; if
                        // that returns null, the stored values are kept.
                        if (local.width <= 0 || local.height <= 0) {
                            VideoUtils.Size videoSize = VideoUtils.getVideoSize(local.localPath);
                            if (videoSize != null) {
                                local.width = videoSize.width;
                                local.height = videoSize.height;
                            }

                        }
                        videoList.add(local);
                    }
                }

                // 图片和视频都按照时间排序 排在前头
                int i = 0;
                int j = 0;
                // Two-pointer merge of two newest-first lists, capped at mRecentMediaLimit items.
                // For example, photos modified at 50 and 30 and one video at 40 give photo 50,
                // video 40, then photo 30. The loop then breaks because both lists are used up.
                for (int merged = 0; merged < mRecentMediaLimit; merged++) {
                    // Once one list is used up, the rest of the other is copied in order until the
                    // cap is reached.
                    if (i >= photoList.size()) {
                        if (j < videoList.size()) {
                            result.add(videoList.get(j++));
                            continue;
                        }
                        break;
                    } else if (j >= videoList.size()) {

                        if (i < photoList.size()) {
                            result.add(photoList.get(i++));
                            continue;
                        }
                        break;
                    }

                    // On equal modification times the photo goes first.
                    if (photoList.get(i).mediaLastModified >= videoList.get(j).mediaLastModified) {
                        result.add(photoList.get(i++));
                    } else {
                        result.add(videoList.get(j++));
                    }
                }
                mRecentLocalMediaItemList = result;
                return result;

            }
        } catch (Exception e) {
            MyLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            MyLog.pev(index);
        }
        // Reached only when an exception was caught above.
        return null;
    }

    /**
     * 获取本地前limit个图片，不包括视频。
     *
     * @return 如果获取失败返回null
     */
    public ArrayList<LocalMediaItem> getLocalImageList(int limit) {
        // Unlike getRecentMediaList, the caller supplies the row cap, and no field is updated.
        int index = MyLog.psv("getLocalImageList");
        ArrayList<LocalMediaItem> photoList = null;

        String projections[] = {MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
        };

        Cursor cursor = null;
        // The limit goes into the LIMIT clause as given; setRecentMediaLimit's 10 to 500 range
        // does not apply here.
        String orderBy = MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC LIMIT " + limit;

        try {
            cursor = GlobalData.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projections,
                    getImageSelection(), mPermittedImageMimeType, orderBy);

            // A null cursor gives null here, whereas getRecentMediaList returns an empty list in
            // that case.
            if (cursor == null) {
                return null;
            }

            photoList = new ArrayList<>();
            while (cursor.moveToNext()) {
                LocalMediaItem local = new LocalMediaItem();
                local.localPath = cursor.getString(0);
                local.mediaMimeType = cursor.getString(1);
                local.size = cursor.getLong(2);
                local.width = cursor.getInt(3);
                local.height = cursor.getInt(4);
                local.mediaAdded = cursor.getLong(5);
                local.mediaLastModified = cursor.getLong(6);
                local.bucketId = cursor.getString(7);
                local.bucketName = cursor.getString(8);

                if (local.width <= 0 || local.height <= 0) {
                    BitmapFactory.Options bitmapOptions = ImageUtils.getBitmapSize(local.localPath);
                    local.width = bitmapOptions.outWidth;
                    local.height = bitmapOptions.outHeight;
                }

                photoList.add(local);
            }
        } catch (Exception e) {
            MyLog.e(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            MyLog.pev(index);
        }
        // Returns the filled list, or null if the query failed or produced no cursor.
        return photoList;
    }

    /**
     * 获取所有本地视频。
     *
     * @return 如果获取失败返回null
     */
    public ArrayList<LocalMediaItem> getAllLocalVideoList() {
        int index = MyLog.psv("getAllLocalVideoList");

        Cursor cursor = null;

        try {
            String projectionsVideo[] = {
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.MIME_TYPE,
                    MediaStore.Video.VideoColumns.SIZE,
                    MediaStore.Video.VideoColumns.WIDTH,
                    MediaStore.Video.VideoColumns.HEIGHT,
                    MediaStore.Video.VideoColumns.DATE_ADDED,
                    MediaStore.Video.VideoColumns.DATE_MODIFIED,
                    MediaStore.Video.VideoColumns.BUCKET_ID,
                    MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.DURATION
            };

            // There is no LIMIT clause, so every video matching the MIME filter comes back, newest
            // modification first.
            cursor = GlobalData.app().getContentResolver()
                    .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            projectionsVideo, getVideoSelection(),
                            mPermittedVideoMimeType, MediaStore.Video.VideoColumns.DATE_MODIFIED + " DESC ");
            if (cursor == null) {
                return null;
            }

            ArrayList<LocalMediaItem> videoList = new ArrayList<>();
            while (cursor.moveToNext()) {
                LocalMediaItem local = new LocalMediaItem();
                local.localPath = cursor.getString(0);
                local.mediaMimeType = cursor.getString(1);
                local.size = cursor.getLong(2);
                local.width = cursor.getInt(3);
                local.height = cursor.getInt(4);
                local.mediaAdded = cursor.getLong(5);
                local.mediaLastModified = cursor.getLong(6);
                local.bucketId = cursor.getString(7);
                local.bucketName = cursor.getString(8);
                local.duration = cursor.getInt(9);
                if (local.width <= 0 || local.height <= 0) {
                    VideoUtils.Size videoSize = VideoUtils.getVideoSize(local.localPath);
                    if (videoSize != null) {
                        local.width = videoSize.width;
                        local.height = videoSize.height;
                    }
                }
                videoList.add(local);
            }
            // Caches the list so refreshAllLocalMediaBucketItemList can reuse it as the all-videos
            // bucket.
            return mLocalVideoItemList = videoList;
        } catch (Exception e) {
            MyLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            MyLog.pev(index);
        }
        return null;
    }

    /**
     * Rebuilds the bucket list in this order: a recent bucket, then an all-videos bucket when
     * includeVideo is set, then one bucket per image album. It stores the result with a timestamp
     * and posts it on EventBus.
     */
    private void refreshAllLocalMediaBucketItemList(boolean includeVideo) {

        int index = MyLog.psv("refreshAllLocalMediaBucketItemList");

        String projections[] = {MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
        };

        ArrayList<LocalMediaBucketItem> localMediaBucketItemList = new ArrayList<>();
        // The recent list is reloaded when it is missing or empty, or when it was loaded with a
        // different include-video choice than the one asked for now.
        if (mRecentLocalMediaItemList == null || mRecentLocalMediaItemList.size() == 0
                || (includeVideo && !mRecentListIncludeVideo)
                || (!includeVideo && mRecentListIncludeVideo)
                ) {
            getRecentMediaList(includeVideo);
        }
        // If the reload failed, mRecentLocalMediaItemList may still be null, and the recent bucket
        // is then left out.
        if (mRecentLocalMediaItemList != null) {
            LocalMediaBucketItem bucketItem = new LocalMediaBucketItem();
            bucketItem.setRecenetMedia(true);
            bucketItem.setLocalMediaItemList(mRecentLocalMediaItemList);
            localMediaBucketItemList.add(bucketItem);
        }

        if (includeVideo) {

            // The video list is loaded once and then reused while it is non-empty. It is not
            // refreshed on later rebuilds unless it is empty.
            if (mLocalVideoItemList == null || mLocalVideoItemList.size() == 0) {
                getAllLocalVideoList();
            }

            if (mLocalVideoItemList != null) {
                LocalMediaBucketItem bucketItem = new LocalMediaBucketItem();
                bucketItem.setAllVideoMedia(true);
                bucketItem.setLocalMediaItemList(mLocalVideoItemList);
                localMediaBucketItemList.add(bucketItem);
            }
        }


        LocalMediaBucketItem curBucketItem = null;
        String curBucketName = null;

        Cursor cursor = null;

        try {
            cursor = GlobalData.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projections,
                    getImageSelection(), mPermittedImageMimeType,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " ASC, " + MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC ");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LocalMediaItem local = new LocalMediaItem();
                    local.localPath = cursor.getString(0);
                    local.mediaMimeType = cursor.getString(1);
                    local.size = cursor.getLong(2);
                    local.width = cursor.getInt(3);
                    local.height = cursor.getInt(4);
                    local.mediaAdded = cursor.getLong(5);
                    local.mediaLastModified = cursor.getLong(6);
                    local.bucketId = cursor.getString(7);
                    local.bucketName = cursor.getString(8);

                    if (local.width <= 0 || local.height <= 0) {
                        BitmapFactory.Options bitmapOptions = ImageUtils.getBitmapSize(local.localPath);
                        local.width = bitmapOptions.outWidth;
                        local.height = bitmapOptions.outHeight;
                    }

                    // 按相册名分组，结果已按相册名排序
                    if (curBucketItem == null || !TextUtils.equals(curBucketName, local.bucketName)) {
                        curBucketItem = new LocalMediaBucketItem();
                        localMediaBucketItemList.add(curBucketItem);
                    }

                    // The first row always creates a bucket, so this is never null in practice.
                    if (curBucketItem != null) {
                        curBucketItem.add(local);
                    }
                    // Remembered for comparison with the next row's album name.
                    curBucketName = local.bucketName;
                }
            }
        } catch (Exception e) {
            MyLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The timestamp and list are set even if the image query threw, in which case the list
        // holds only the recent and video buckets.
        mLastRefreshAllLocalMediaBucketItemTime = System.currentTimeMillis();
        mAllLocalMediaBucketItemList = localMediaBucketItemList;

        MyLog.pev(index);

        // Subscribers receive the new list this way. That matters most when the rebuild ran on the
        // background task started by getAllLocalMediaBucketItem.
        EventBus.getDefault().post(new AllLocalMediaBucketItemListChangedEvent(mAllLocalMediaBucketItemList));
    }

    public List<LocalMediaBucketItem> getAllLocalMediaBucketItem() {
        // Shorthand for the image-only grouping.
        return getAllLocalMediaBucketItem(false);
    }
    /**
     * The first call builds the grouping synchronously on the caller's thread. Later calls return
     * the cached list at once, even if it was built with a different includeVideo value.
     */
    public List<LocalMediaBucketItem> getAllLocalMediaBucketItem(final boolean includeVideo) {

        int index = MyLog.psv("getAllLocalMediaBucketItem");
        if (mAllLocalMediaBucketItemList == null) {
            refreshAllLocalMediaBucketItemList(includeVideo);
        }

        // After more than 120000 ms (2 × 60 × 1000) a background rebuild is started. This call
        // still returns the old list, and the new one arrives through the EventBus event. Math.abs
        // also treats a clock that moved backwards by more than two minutes as stale.
        if (Math.abs(System.currentTimeMillis() - mLastRefreshAllLocalMediaBucketItemTime) > 2 * 60 * 1000) {
            AsyncTaskManager.exeShortTimeConsumingTask(new Runnable() {
                @Override
                public void run() {
                    refreshAllLocalMediaBucketItemList(includeVideo);
                }
            });
        }

        MyLog.pev(index);

        // May be the list built just above, or the cached one while a background rebuild is
        // pending.
        return mAllLocalMediaBucketItemList;
    }
}
