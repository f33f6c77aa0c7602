/*
 * Describes one media file, local or uploaded, with its size, dimensions, duration and checksum.
 * It is serialised two ways: Gson uses the @SerializedName names, and Android Parcel uses
 * writeToParcel and the Parcel constructor. Identity for equals and hashCode is the local path
 * when present, otherwise the url. needUpload reports a file that exists locally but has no url
 * yet.
 */
package com.kwai.experience.combus.attachment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.atomic.AtomicInteger;

public final class Attachment implements Parcelable {
    /**
     * Parcelable requires this CREATOR; it delegates to the protected Parcel constructor.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public final Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public final Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
    /**
     * One counter shared by all instances; getAndIncrement gives each new object a distinct objId
     * in creation order.
     */
    private static AtomicInteger sNextObjId = new AtomicInteger(0);
    /**
     * Not written to the parcel, so a copy rebuilt from a Parcel gets a new objId rather than the
     * sender's.
     */
    public final int objId = Attachment.sNextObjId.getAndIncrement();
    @SerializedName("mimeType")
    public String mimeType;//:"image/jpeg"
    @SerializedName("url")
    public String url;
    @SerializedName("thumbnailUrl")
    public String thumbnailUrl;
    @SerializedName("thumbnailFilePath")
    public String thumbnailFilePath;//:""
    @SerializedName("fileSize")
    public long fileSize;//:54817
    @SerializedName("filePath")
    public String filePath;//:"/attachment/pic/s1.jpg"
    @SerializedName("width")
    public int width;//:1080
    @SerializedName("height")
    public int height;//:1920
    @SerializedName("durationInMS")
    public int durationInMS;//:2000
    @SerializedName("md5")
    public String md5 = "";
    @SerializedName("extra")
    public String extra;

    public Attachment() {

    }

    //Parcel转对象, 注意所有属性都要赋值
    protected Attachment(Parcel in) {
        mimeType = in.readString();
        url = in.readString();
        thumbnailUrl = in.readString();
        thumbnailFilePath = in.readString();
        fileSize = in.readLong();
        filePath = in.readString();
        width = in.readInt();
        height = in.readInt();
        durationInMS = in.readInt();
        md5 = in.readString();
        extra = in.readString();
    }

    /**
     * Identity is filePath when either side has a non-empty one, otherwise url. Two attachments
     * with an empty filePath and a null url compare equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Attachment that = (Attachment) o;

        // Example: a has filePath "/a.jpg" and b has null filePath and the same url; one side is
        // non-empty, so paths decide and the two are not equal.
        if (!TextUtils.isEmpty(filePath) || !TextUtils.isEmpty(that.filePath)) {
            return TextUtils.equals(filePath, that.filePath);
        }
        if (url != null) {
            return url.equals(that.url);
        }
        return that.url == null;

    }

    @Override
    public final int hashCode() {
        // Mirrors equals: objects equal by path share the path's hash, and objects whose paths are
        // both empty hash their url.
        if (!TextUtils.isEmpty(filePath)) {
            return (filePath != null ? filePath.hashCode() : 0);
        }
        return (url != null ? url.hashCode() : 0);
    }

    private void readFromParcel(Parcel in) {
        mimeType = in.readString();
        url = in.readString();
        thumbnailUrl = in.readString();
        thumbnailFilePath = in.readString();
        fileSize = in.readLong();
        filePath = in.readString();
        width = in.readInt();
        height = in.readInt();
        durationInMS = in.readInt();
        md5 = in.readString();
    }

    public final boolean needUpload() {
        // Example: url null and filePath "/x.jpg" gives true; once url is set it gives false.
        return TextUtils.isEmpty(url) && !TextUtils.isEmpty(filePath);
    }

    @Override
    public final int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mimeType);
        dest.writeString(url);
        dest.writeString(thumbnailUrl);
        dest.writeString(thumbnailFilePath);
        dest.writeLong(fileSize);
        dest.writeString(filePath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(durationInMS);
        dest.writeString(md5);
        dest.writeString(extra);
    }
}
