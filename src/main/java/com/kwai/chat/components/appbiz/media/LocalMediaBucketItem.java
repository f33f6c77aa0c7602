/*
 * Models one album of local images and videos: an ordered item list plus two flags that mark the
 * special "recent" and "all videos" albums. Items come in through add or setLocalMediaItemList,
 * and the first item supplies the directory, the cover path and the fallback title. equals and
 * hashCode treat each special album as a single identity and compare regular albums by directory.
 * The state moves through a Parcel as two int flags followed by the typed item list.
 */
package com.kwai.chat.components.appbiz.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.kwai.chat.components.appbiz.R;
import com.kwai.chat.components.clogic.data.GlobalData;

import java.util.ArrayList;

/**
 * 本地图片和视频的文件夹数据类
 */
public class LocalMediaBucketItem implements Parcelable {
    private boolean isRecenetMedia = false; // 是否是最近的媒体文件夹
    private boolean isAllVideoMedia = false; // 是否是全部视频文件夹

    /**
     * add creates this list lazily and setLocalMediaItemList can replace it, so it may stay null;
     * size and get treat null as empty.
     */
    private ArrayList<LocalMediaItem> localMediaItemList; // 本地图片和视频列表

    public LocalMediaBucketItem() {
    }

    public int size() {
        return localMediaItemList != null ? localMediaItemList.size() : 0;
    }

    /**
     * Null is ignored, and duplicates are found through LocalMediaItem.equals, which compares only
     * localPath; contains makes each add a linear scan.
     */
    public void add(LocalMediaItem item) {
        if (item != null) {
            if (localMediaItemList == null) {
                localMediaItemList = new ArrayList<>();
            }
            if (!localMediaItemList.contains(item)) {
                localMediaItemList.add(item);
            }
        }
    }

    /**
     * Stores the passed list reference itself, so later changes the caller makes to that list show
     * up here.
     */
    public void setLocalMediaItemList(ArrayList<LocalMediaItem> localMediaItemList) {
        this.localMediaItemList = localMediaItemList;
    }

    public boolean isRecenetMedia() {
        return isRecenetMedia;
    }

    public void setRecenetMedia(boolean recenetMedia) {
        isRecenetMedia = recenetMedia;
    }

    public boolean isAllVideoMedia() {
        return isAllVideoMedia;
    }

    public void setAllVideoMedia(boolean allVideoMedia) {
        isAllVideoMedia = allVideoMedia;
    }

    public ArrayList<LocalMediaItem> getLocalMediaItemList() {
        return localMediaItemList;
    }

    /**
     * Returns null instead of throwing when the list is null or the index is at or past the end.
     */
    public LocalMediaItem get(int index) {
        return localMediaItemList != null && index < size() ? localMediaItemList.get(index) : null;
    }

    /**
     * Takes the first item's path up to its last slash, e.g. "/sdcard/DCIM/a.jpg" gives
     * "/sdcard/DCIM"; an empty bucket gives "".
     */
    public String getMediaListDir() {
        if (size() > 0) {
            return get(0).localPath.substring(0, get(0).localPath.lastIndexOf("/"));
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalMediaBucketItem bucketItem = (LocalMediaBucketItem) o;

        // Two recent buckets are equal whatever their contents, and if only one is recent they
        // differ; the all-video flag below follows the same rule.
        if (isRecenetMedia && bucketItem.isRecenetMedia) {
            return true;
        }

        if (isRecenetMedia != bucketItem.isRecenetMedia) {
            return false;
        }

        if (isAllVideoMedia && bucketItem.isAllVideoMedia) {
            return true;
        }

        if (isAllVideoMedia != bucketItem.isAllVideoMedia) {
            return false;
        }

        // Regular buckets match by the directory of their first item, so a bucket with no items
        // equals no other bucket.
        if (bucketItem.size() > 0 && size() > 0) {
            return bucketItem.getMediaListDir().equals(getMediaListDir());
        }

        return false;

    }

    @Override
    public int hashCode() {
        // Fixed hashes for the two special buckets keep hashCode consistent with equals, which
        // ignores their contents.
        if (isRecenetMedia) {
            return 11111;
        } else if (isAllVideoMedia) {
            return 22222;
        } else {
            String location = getMediaListDir();
            return location != null ? location.hashCode() : 0;
        }

    }

    public String getImagePath() {
        if (size() > 0) {
            return get(0).localPath;
        }
        return "";
    }

    /**
     * Special buckets use localized resource strings, and regular ones use the first item's
     * bucketName, or "" when there is no item.
     */
    public String geTitle() {
        if (isRecenetMedia) {
            return GlobalData.app().getString(R.string.recenet_images);
        } else if (isAllVideoMedia) {
            return GlobalData.app().getString(R.string.all_videos);
        } else if (size() > 0) {
            LocalMediaItem item = get(0);
            return item != null ? item.bucketName : "";
        }
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match readFromParcel exactly, since the Parcel carries no
        // field names.
        dest.writeInt(isRecenetMedia ? 1 : 0);
        dest.writeInt(isAllVideoMedia ? 1 : 0);
        dest.writeTypedList(localMediaItemList);
    }

    private LocalMediaBucketItem(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        isRecenetMedia = in.readInt() == 1;
        isAllVideoMedia = in.readInt() == 1;
        localMediaItemList = in.createTypedArrayList(LocalMediaItem.CREATOR);
    }

    public static final Creator<LocalMediaBucketItem> CREATOR = new Creator<LocalMediaBucketItem>() {
        @Override
        public LocalMediaBucketItem createFromParcel(Parcel source) {
            return new LocalMediaBucketItem(source);
        }

        @Override
        public LocalMediaBucketItem[] newArray(int size) {
            return new LocalMediaBucketItem[size];
        }
    };

}
