/*
 * Forwards statistics events to the AppsFlyer SDK. The constructor sets up the shared AppsFlyerLib
 * instance and starts tracking. After that, each onEvent or onEventValue call goes through
 * trackEvent. The custom value and label arguments are not used, and the page and lifecycle
 * callbacks do nothing.
 */
package com.kwai.chat.components.statistics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.kwai.chat.components.clogic.data.GlobalData;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerStatistics implements IStatistics {


    /**
     * Passed as the dev key to startTracking in the constructor.
     */
    private static final String KEY_DEV = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Sets the customer user id on the shared SDK instance, for a user who is known only after
     * construction.
     */
    public static void setUserId(long userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(userId));
    }

    public AppsFlyerStatistics(String appId, String androidid, long userId) {
        AppsFlyerLib.getInstance().setAppId(appId);
        AppsFlyerLib.getInstance().setAndroidIdData(androidid);
        // A user id of zero or below leaves the customer user id unset.
        if (userId > 0) {
            AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(userId));
        }
        AppsFlyerLib.getInstance().startTracking(GlobalData.getApplication(), KEY_DEV);
    }

    @Override
    public void onEvent(String eventId, int eventCustomValue) {
        AppsFlyerLib.getInstance().trackEvent(GlobalData.app(), eventId, null);
    }

    @Override
    public void onEvent(String eventId, HashMap eventParameters, int eventCustomValue) {
        // The parameters are copied into a new map before tracking, and a null eventParameters
        // throws here from putAll.
        Map map = new HashMap();
        map.putAll(eventParameters);
        AppsFlyerLib.getInstance().trackEvent(GlobalData.app(), eventId, map);
    }

    @Override
    public void onEventValue(String eventId, Map<String, String> eventParameters, int eventLabel, int eventCustomValue) {
        Map map = new HashMap();
        map.putAll(eventParameters);
        AppsFlyerLib.getInstance().trackEvent(GlobalData.app(), eventId, map);
    }

    @Override
    public void onResume(Context context, int eventCustomValue) {
    }

    @Override
    public void onPause(Context context, int eventCustomValue) {
    }

    @Override
    public void onPageStart(String pageId, int eventCustomValue) {
    }

    @Override
    public void onPageEnd(String pageId, int eventCustomValue) {
    }
}
