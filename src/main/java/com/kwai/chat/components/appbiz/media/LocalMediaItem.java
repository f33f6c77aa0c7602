/*
 * Holds one local image or video file: its path, album id and name, MIME type, dimensions,
 * timestamps, size and duration, all carried through a Parcel. Identity rests on localPath alone,
 * which lets LocalMediaBucketItem.add skip duplicate files.
 */
package com.kwai.chat.components.appbiz.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类说明：本地图片或者视频的数据实体
 */
public class LocalMediaItem implements Parcelable {
    public String localPath;    // 本地文件路径
    public String bucketId;     // 所在文件夹的id
    public String bucketName;      // 图片所在的文件夹名称
    public String mediaMimeType;    // 媒体的 mime 类型
    public int width;       // 图片的宽度
    public int height;      // 图片的高度
    public long mediaAdded;     // 图片的新增时间
    public long mediaLastModified;      // 图片最后修改时间
    public long size;       // 图片文件大小
    public int duration; // 视频的时长

    /**
     * Sets only the path; the other fields keep their defaults of null or zero until assigned.
     */
    public LocalMediaItem(String localPath) {
        this.localPath = localPath;
    }

    public LocalMediaItem() {
    }

    /**
     * Two items are equal when their paths are equal or both null; every other field is ignored,
     * so two items with the same path but different metadata count as one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalMediaItem mediaItem = (LocalMediaItem) o;
        if (localPath != null) {
            return localPath.equals(mediaItem.localPath);
        } else {
            return mediaItem.localPath == null;
        }
    }

    /**
     * Uses the same single field as equals, with 0 for a null path, so equal items always hash
     * alike.
     */
    @Override
    public int hashCode() {
        return localPath != null ? localPath.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(bucketId);
        dest.writeString(bucketName);
        dest.writeString(mediaMimeType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(mediaAdded);
        dest.writeLong(mediaLastModified);
        dest.writeLong(size);
        dest.writeInt(duration);
    }

    private LocalMediaItem(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        localPath = in.readString();
        bucketId = in.readString();
        bucketName = in.readString();
        mediaMimeType = in.readString();
        width = in.readInt();
        height = in.readInt();
        mediaAdded = in.readLong();
        mediaLastModified = in.readLong();
        size = in.readLong();
        duration = in.readInt();
    }

    /**
     * LocalMediaBucketItem passes this to createTypedArrayList when it rebuilds its item list from
     * a Parcel.
     */
    public static final Creator<LocalMediaItem> CREATOR = new Creator<LocalMediaItem>() {
        @Override
        public LocalMediaItem createFromParcel(Parcel source) {
            return new LocalMediaItem(source);
        }

        @Override
        public LocalMediaItem[] newArray(int size) {
            return new LocalMediaItem[size];
        }
    };
}
