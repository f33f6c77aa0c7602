/*
 * Reads the active network through the context in KwaiLinkGlobal; both queries give a negative
 * answer (false or null) when the context is unset, the system service is missing, the call
 * throws, or no network is active.
 */
package com.kwai.chat.kwailink.os;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kwai.chat.kwailink.base.KwaiLinkGlobal;

/**
 * What the link needs to know of the device.
 */
public class Device {
    private Device() {
    }

    public static class Network {
        private Network() {
        }

        private static NetworkInfo getActiveNetworkInfo() {
            Context context = KwaiLinkGlobal.getContext();
            if (context == null) {
                return null;
            }
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                return cm == null ? null : cm.getActiveNetworkInfo();
            } catch (RuntimeException e) {
                return null;
            }
        }

        public static boolean isMobile() {
            NetworkInfo info = getActiveNetworkInfo();
            return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        /**
         * The key of the network the device is on (its type and name, e.g. the Wi-Fi's or the
         * carrier's), under which the link remembers its servers; null when it is offline.
         */
        public static String getKey() {
            NetworkInfo info = getActiveNetworkInfo();
            // A network that exists but is not connected yet, e.g. one still connecting, also
            // gives null.
            if (info == null || !info.isConnected()) {
                return null;
            }
            // getExtraInfo may be null, which gives a key such as "WIFI_null".
            return info.getTypeName() + "_" + info.getExtraInfo();
        }
    }
}
