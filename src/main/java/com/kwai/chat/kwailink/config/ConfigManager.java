/*
 * Holds the link layer's runtime settings as static state: connection, request and DNS timeouts
 * chosen by network type, packet and compression limits, and the heartbeat interval read from
 * KwaiLinkGlobal. It also persists two values in one private SharedPreferences file: the instance
 * id and the push-token list. Each persisted value is read from disk on first access and kept in a
 * static field after that. Updates write to disk only when the value is new or non-empty.
 */
package com.kwai.chat.kwailink.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.data.PushTokenInfo;
import com.kwai.chat.kwailink.debug.KwaiLinkLog;
import com.kwai.chat.kwailink.os.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;

public class ConfigManager extends Observable {
    private final static String TAG = "ConfigManager";
    /**
     * The one preferences file that holds both the instance id and the serialized push-token list.
     */
    private final static String PREF_KWAILINK_CONFIG_FILE_NAME = "pref_kwailink_config";

    private final static String PREF_KEY_PUSH_TOKEN = "key_push_token";
    private final static String PREF_KEY_INSTANCE_ID = "key_instance_id";


    private final static int MAX_PACKET_SIZE = 3 * 1024 * 1024;
    /**
     * -1 means not yet read from preferences; getInstanceId replaces it on first call.
     */
    private static long sInstanceId = -1;
    /**
     * Null until getPushTokenInfoList first runs; it then stays non-null, even when nothing was
     * stored.
     */
    private static List<PushTokenInfo> sPushTokenInfoList;

    /**
     * All timeouts are in milliseconds; the getters below pick the mobile or the non-mobile value
     * through Device.Network.isMobile.
     */
    private static final int WIFI_DNS_TIME_OUT = 4 * 1000; // 4S
    private static final int WIFI_CONNECTION_TIME_OUT = 15 * 1000; // 15S
    private static final int WIFI_REQUEST_TIME_OUT = 15 * 1000; // 15S
    private static final int MOBILE_NETWORK_DNS_TIME_OUT = 6 * 1000; // 6S
    private static final int MOBILE_NETWORK_CONNECTION_TIME_OUT = 20 * 1000; // 20S
    private static final int MOBILE_NETWORK_REQUEST_TIME_OUT = 20 * 1000; // 20s

    private final static int DEFAULT_COMPRESS_THRESHOLD_BYTES = 20 * 1024;
    /**
     * Starts at 20 * 1024 = 20480 bytes and changes only through
     * updateLz4CompressionThresholdBytes.
     */
    private static int sLz4CompressionThresholdBytes = DEFAULT_COMPRESS_THRESHOLD_BYTES; // 压缩阈值


    private ConfigManager() {
    }

    /**
     * Any network that isMobile does not report as mobile gets the shorter value, e.g. 15000
     * instead of 20000.
     */
    public static int getConnectionTimeout() {
        if (Device.Network.isMobile()) {
            return MOBILE_NETWORK_CONNECTION_TIME_OUT;
        }
        return WIFI_CONNECTION_TIME_OUT;
    }

    public static int getRequestTimeout() {
        if (Device.Network.isMobile()) {
            return MOBILE_NETWORK_REQUEST_TIME_OUT;
        }
        return WIFI_REQUEST_TIME_OUT;
    }

    public static int getDnsTimeout() {
        if (Device.Network.isMobile()) {
            return MOBILE_NETWORK_DNS_TIME_OUT;
        }
        return WIFI_DNS_TIME_OUT;
    }

    public static int getMaxPacketSize() {
        return MAX_PACKET_SIZE;
    }

    /**
     * Gives 4000 ms on every network type, because it does not check isMobile.
     */
    public static int getRequestCachedTimeOut() {
        return WIFI_DNS_TIME_OUT;
    }

    public static int getHeartBeatIntervalInMillis() {
        return KwaiLinkGlobal.getHeartBeatInterval();
    }

    /**
     * Integer division truncates, e.g. 2500 ms gives 2, and anything under 1000 gives 0.
     */
    public static int getHeartBeatIntervalInSecond() {
        return KwaiLinkGlobal.getHeartBeatInterval() / 1000;
    }

    public static int getLz4CompressionThresholdBytes() {
        return sLz4CompressionThresholdBytes;
    }

    /**
     * Zero and negative values are ignored, so the threshold always stays positive.
     */
    public synchronized static void updateLz4CompressionThresholdBytes(int thresholdBytes) {
        if (thresholdBytes > 0) {
            sLz4CompressionThresholdBytes = thresholdBytes;
        }
    }

    /**
     * On first call it loads the stored id; 0 comes back when nothing is stored or there is no
     * context, and that 0 is cached too.
     */
    public synchronized static long getInstanceId() {
        if (sInstanceId == -1) {
            sInstanceId = getConfigDataLong(PREF_KEY_INSTANCE_ID, 0);
        }
        return sInstanceId;
    }

    /**
     * It compares against the cached field, so calling it before getInstanceId still writes any id
     * other than -1.
     */
    public synchronized static void updateInstanceId(long instanceId) {
        if (instanceId != sInstanceId) {
            sInstanceId = instanceId;
            setConfigDataLong(PREF_KEY_INSTANCE_ID, instanceId);
        }
    }

    /**
     * The stored JSON array is parsed once into the cached list, and the caller gets that same
     * list instance. If parsing fails partway, the tokens already added stay in it and the file is
     * not read again.
     */
    public synchronized static List<PushTokenInfo> getPushTokenInfoList() {
        if (sPushTokenInfoList == null) {
            String stored = getConfigDataString(PREF_KEY_PUSH_TOKEN, "");
            sPushTokenInfoList = new ArrayList<PushTokenInfo>();

            if (!TextUtils.isEmpty(stored)) {
                try {
                    JSONArray array = new JSONArray(stored);
                    for (int i = 0; i < array.length(); i++) {
                        sPushTokenInfoList.add(new PushTokenInfo(array.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    // do nothing
                }
            }
        }
        return sPushTokenInfoList;
    }

    /**
     * A null or empty list is ignored, so stored tokens cannot be cleared through this method. The
     * caller's list becomes the cache by reference.
     */
    public synchronized static void updatePushTokenInfoList(List<PushTokenInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            array.put(list.get(i).toJSONObject());
        }

        // Persist first, then swap the cache, so a later first-time read elsewhere sees the same
        // data.
        setConfigDataString(PREF_KEY_PUSH_TOKEN, array.toString());
        sPushTokenInfoList = list;

    }

    /**
     * Without a context nothing is written and nothing is reported; commit writes synchronously.
     */
    private synchronized static void setConfigDataString(String name, String value) {
        if (KwaiLinkGlobal.getContext() == null) {
            return;
        }
        SharedPreferences sp = KwaiLinkGlobal.getContext().getSharedPreferences(PREF_KWAILINK_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(name, value);
        editor.commit();
    }

    /**
     * Not synchronized itself; its only caller here, getPushTokenInfoList, holds the class lock.
     */
    private static String getConfigDataString(String name, String defaultValue) {
        if (KwaiLinkGlobal.getContext() == null) {
            return defaultValue;
        }
        SharedPreferences sp = KwaiLinkGlobal.getContext().getSharedPreferences(PREF_KWAILINK_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(name, defaultValue);
    }

    /**
     * Any failure is logged and swallowed, so the caller's in-memory value can end up differing
     * from disk.
     */
    public synchronized static void setConfigDataLong(String name, long value) {
        if (KwaiLinkGlobal.getContext() == null) {
            return;
        }
        try {
            SharedPreferences sp = KwaiLinkGlobal.getContext().getSharedPreferences(PREF_KWAILINK_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(name, value);
            editor.commit();
        } catch (Throwable t) {
            KwaiLinkLog.e(TAG, "putLongValue exception " + t.getMessage());
        }
    }

    /**
     * Returns defaultValue both when no context exists and when reading throws.
     */
    public static long getConfigDataLong(String name, long defaultValue) {
        try {
            if (KwaiLinkGlobal.getContext() == null) {
                return defaultValue;
            }
            SharedPreferences sp = KwaiLinkGlobal.getContext().getSharedPreferences(PREF_KWAILINK_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
            return sp.getLong(name, defaultValue);
        } catch (Throwable t) {
            KwaiLinkLog.e(TAG, "getLongValue exception " + t.getMessage());
            return defaultValue;
        }
    }
}
