/*
 * Reports statistics events and reads the device's Wi-Fi IPv4 address. Events go straight to
 * Statistics when GlobalData.isMainProcess() is true; otherwise they are forwarded through
 * StatisticsIpcClient, which relays them across processes.
 */
package com.kwai.experience.combus.statistic;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.statistics.Statistics;
import com.kwai.experience.combus.permission.PermissionUtils;
import com.kwai.experience.combus.statistic.binder.StatisticsIpcClient;

import java.util.HashMap;
import java.util.Map;

public class StatisticUtils {

    public static final String TAG = "Statistic";

    /**
     * Returns "" when the Wi-Fi permission check fails or the system service is not a WifiManager.
     */
    public static String getIp() {
        if (PermissionUtils.checkWifiPermission(GlobalData.app())) {
            Object service = GlobalData.app().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (service instanceof WifiManager) {
                WifiManager wifiManager = (WifiManager) service;
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                return intToIp(wifiInfo.getIpAddress());
            }
        }
        return "";
    }

    private static String intToIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                (ipAddress >> 8 & 0xFF) + "." +
                (ipAddress >> 16 & 0xFF) + "." +
                (ipAddress >>> 24);
    }

    public static void onEvent(String key, Map<String, String> map) {
        if (GlobalData.isMainProcess()) {
            Statistics.onEvent(key, map);
        } else {
            // Copies the map into a HashMap, the type the IPC client takes.
            StatisticsIpcClient.getInstance().onEvent(key, new HashMap<>(map));
        }
    }

    public static void onEvent(String eventId) {
        if (GlobalData.isMainProcess()) {
            Statistics.onEvent(eventId);
        } else {
            StatisticsIpcClient.getInstance().onEvent(eventId);
        }
    }
}
