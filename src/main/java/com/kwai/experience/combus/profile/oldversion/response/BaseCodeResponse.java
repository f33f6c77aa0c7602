/*
 * Generic reply envelope that Gson fills from the JSON keys code, msg and data. T is set by the
 * declared return type of the API method, such as ProfileData for getProfile.
 */
package com.kwai.experience.combus.profile.oldversion.response;

import com.google.gson.annotations.SerializedName;

public class BaseCodeResponse<T> {

    @SerializedName("code")
    protected int mCode;// error info

    @SerializedName("msg")
    protected String mMsg;

    @SerializedName("data")
    protected T mData;

    /**
     * Instances are populated by Gson through the annotated fields, not through this constructor.
     */
    public BaseCodeResponse() {

    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public T getData() {
        return mData;
    }

    @Override
    public String toString() {
        // mData is printed through its own toString and wrapped in quotes, even when T is not a
        // String.
        return "BaseCodeResponse{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mData='" + mData + '\'' +
                '}';
    }
}
