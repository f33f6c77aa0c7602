/*
 * Gson model of a third-party account profile: each field is filled from the JSON key named in its
 * @SerializedName, and the class offers read-only getters and a toString of every top-level field.
 * The nested SnsId carries the external type, open id and union id, and has no accessors in this
 * class.
 */
package com.kwai.experience.combus.login.network.data;

import com.google.gson.annotations.SerializedName;

public class SnsProfile {
    /**
     * Static nested, so Gson can create it without an enclosing SnsProfile instance.
     */
    public static class SnsId {
        @SerializedName("extType")
        private String mExtType;
        @SerializedName("openId")
        private String mOpenId;
        @SerializedName("unionId")
        private String mUnionId;
    }

    @Override
    public String toString() {
        // mSnsId prints through SnsId's inherited Object.toString, since SnsId defines none.
        return "SnsProfile{" +
                "mName='" + mName + '\'' +
                ", mGender='" + mGender + '\'' +
                ", mModifyTime=" + mModifyTime +
                ", mBirthday='" + mBirthday + '\'' +
                ", mSnsBirthday='" + mSnsBirthday + '\'' +
                ", mSchool='" + mSchool + '\'' +
                ", mIcon='" + mIcon + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mLocale='" + mLocale + '\'' +
                ", mSUid='" + mSUid + '\'' +
                ", mSnsExtType='" + mSnsExtType + '\'' +
                ", mSnsId='" + mSnsId + '\'' +
                ", mAccessToken='" + mAccessToken + '\'' +
                '}';
    }

    @SerializedName("name")
    private String mName;

    @SerializedName("gender")
    private String mGender;

    /**
     * A primitive long, so a missing modifyTime key leaves it at 0 rather than null.
     */
    @SerializedName("modifyTime")
    private long mModifyTime;

    @SerializedName("birthday")
    private String mBirthday;

    @SerializedName("sns_birthday")
    private String mSnsBirthday;

    @SerializedName("school")
    private String mSchool;

    @SerializedName("icon")
    private String mIcon;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("locale")
    private String mLocale;

    @SerializedName("sUid")
    private String mSUid;

    @SerializedName("snsExtType")
    private String mSnsExtType;

    /**
     * Parsed as a nested JSON object with the three SnsId keys, not as a string.
     */
    @SerializedName("snsId")
    private SnsId mSnsId;

    @SerializedName("accessToken")
    private String mAccessToken;

    public String getName() {
        return mName;
    }

    public String getGender() {
        return mGender;
    }

    public long getModifyTime() {
        return mModifyTime;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public String getSnsBirthday() {
        return mSnsBirthday;
    }

    public String getSchool() {
        return mSchool;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getSUid() {
        return mSUid;
    }

    public String getSnsExtType() {
        return mSnsExtType;
    }

    /**
     * Null when the JSON has no snsId key.
     */
    public SnsId getSnsId() {
        return mSnsId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
