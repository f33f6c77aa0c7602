/*
 * Result of invoking a ModAction: a status code, an optional message, an optional raw JSON string
 * and an optional object. Instances are made only through Builder or rebuilt from a Parcel through
 * CREATOR. writeToParcel and readFromParcel use the same field order: code, msg, jsonData, then
 * the object. isSuccess compares the code with CODE_SUCCESS, so every other code counts as
 * failure, including the router's error codes.
 */
package com.kwai.chat.components.modularization;

import android.os.Parcel;
import android.os.Parcelable;

public class ModActionResult implements Parcelable {

    /**
     * The codes run consecutively from 0x8100. A Builder that never sets a code leaves 0, which
     * isSuccess treats as failure.
     */
    public static final int CODE_SUCCESS = 0x8100;
    public static final int CODE_INVALID_ACTION = 0x8101;
    public static final int CODE_NOT_FOUND_PROVIDER = 0x8102;
    public static final int CODE_PROVIDER_DISABLED = 0x8103;
    public static final int CODE_ERROR = 0x8104;

    protected int code;

    protected String msg;

    protected String jsonData;

    protected Object object;

    private ModActionResult(Builder builder) {
        this.code = builder.code;
        this.msg = builder.msg;
        this.jsonData = builder.jsonData;
        this.object = builder.object;
    }

    private ModActionResult(Parcel parcel) {
        readFromParcel(parcel);
    }

    public String getJsonData() {
        return jsonData;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getObject() {
        return object;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    private void readFromParcel(Parcel parcel) {
        code = parcel.readInt();
        msg = parcel.readString();
        jsonData = parcel.readString();
        object = parcel.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(code);
        parcel.writeString(msg);
        parcel.writeString(jsonData);
        // Only a Parcelable object is written. Any other object, or null, is written as a null
        // string, which readParcelable reads back as a null object.
        if (object instanceof Parcelable) {
            parcel.writeParcelable((Parcelable) object, i);
        } else {
            parcel.writeString(null);
        }
    }

    public static boolean isSuccess(int code) {
        return code == CODE_SUCCESS;
    }

    /**
     * Fields left unset keep their defaults: code 0 and null for the rest.
     */
    public static class Builder {
        private int code;
        private String msg;
        private String jsonData;
        private Object object;

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder jsonData(String jsonData) {
            this.jsonData = jsonData;
            return this;
        }

        public Builder object(Object object) {
            this.object = object;
            return this;
        }

        public ModActionResult build() {
            return new ModActionResult(this);
        }
    }

    public final static Creator<ModActionResult> CREATOR = new Creator<ModActionResult>() {
        public final ModActionResult createFromParcel(Parcel in) {
            return new ModActionResult(in);
        }

        public final ModActionResult[] newArray(int size) {
            return new ModActionResult[size];
        }
    };
}
