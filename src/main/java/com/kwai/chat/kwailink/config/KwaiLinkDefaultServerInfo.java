/*
 * Builder-style holder of default backup IPs, one backup host and a port array, carried across
 * processes as a Parcelable. The getters turn the IPs and the host into ServerProfile objects with
 * port 0; the ports stay in their separate array.
 */
package com.kwai.chat.kwailink.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.kwai.chat.kwailink.session.ServerProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The servers the app names for the link (its environment's IPs, backup host and ports); used
 * when the server has not handed out its own lists yet.
 */
public class KwaiLinkDefaultServerInfo implements Parcelable {
    private final ArrayList<String> mBackupIps = new ArrayList<>();
    private String mBackupHost;
    /**
     * Never null after construction, after setPortArray or after reading a parcel, because a null
     * argument becomes an empty array.
     */
    private int[] mPortArray = new int[0];

    public KwaiLinkDefaultServerInfo() {
    }

    public KwaiLinkDefaultServerInfo addDefaultBackupIp(String ip) {
        // Duplicates and nulls are kept as given, in insertion order.
        mBackupIps.add(ip);
        return this;
    }

    public KwaiLinkDefaultServerInfo setDefaultBackupHost(String host) {
        mBackupHost = host;
        return this;
    }

    public KwaiLinkDefaultServerInfo setPortArray(int[] portArray) {
        mPortArray = portArray == null ? new int[0] : portArray;
        return this;
    }

    public int[] getPortArray() {
        return mPortArray;
    }

    public boolean isDefaultBackupHost(String host) {
        // Case is ignored, so "LINK.EXAMPLE" matches "link.example"; the result is false while no
        // backup host is set.
        return mBackupHost != null && mBackupHost.equalsIgnoreCase(host);
    }

    public ServerProfile getDefaultBackupHostServerProfile() {
        return mBackupHost == null ? null : new ServerProfile(mBackupHost, 0);
    }

    public List<ServerProfile> getDefaultBackupIpServerProfileList() {
        List<ServerProfile> list = new ArrayList<>();
        for (String ip : mBackupIps) {
            // A fresh list on every call, so callers may change it without touching the stored
            // IPs.
            list.add(new ServerProfile(ip, 0));
        }
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match createFromParcel: IP list, host, ports.
        dest.writeStringList(mBackupIps);
        dest.writeString(mBackupHost);
        dest.writeIntArray(mPortArray);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KwaiLinkDefaultServerInfo> CREATOR = new Creator<KwaiLinkDefaultServerInfo>() {
        @Override
        public KwaiLinkDefaultServerInfo createFromParcel(Parcel in) {
            KwaiLinkDefaultServerInfo info = new KwaiLinkDefaultServerInfo();
            // Fills the existing empty list, reading in the same order as writeToParcel.
            in.readStringList(info.mBackupIps);
            info.mBackupHost = in.readString();
            info.mPortArray = in.createIntArray();
            return info;
        }

        @Override
        public KwaiLinkDefaultServerInfo[] newArray(int size) {
            return new KwaiLinkDefaultServerInfo[size];
        }
    };
}
