/*
 * Immutable app identity passed between processes: three fields are set once in the constructor,
 * written to a parcel as int, string, string and rebuilt in the same order by CREATOR.
 */
package com.kwai.chat.kwailink.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Who the client is: the app's link id, name and version, sent to the server in the handshake.
 */
public class ClientAppInfo implements Parcelable {
    private final int appId;
    private final String appName;
    private final String appVersion;

    public ClientAppInfo(int appId, String appName, String appVersion) {
        this.appId = appId;
        this.appName = appName;
        this.appVersion = appVersion;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order means changing createFromParcel too.
        dest.writeInt(appId);
        dest.writeString(appName);
        dest.writeString(appVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClientAppInfo> CREATOR = new Creator<ClientAppInfo>() {
        @Override
        public ClientAppInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads fill appId, appName and
            // appVersion in the order writeToParcel wrote them.
            return new ClientAppInfo(in.readInt(), in.readString(), in.readString());
        }

        @Override
        public ClientAppInfo[] newArray(int size) {
            return new ClientAppInfo[size];
        }
    };
}
