/*
 * Wraps one ad SDK instance behind a lazily created singleton. initKwaiAd builds and preloads it
 * for a single placement, isReady and showAds query and play that placement, and an inner callback
 * turns SDK events into statistic points and one broadcast. initKwaiAd must run first, because
 * mAdvertisement stays null until then and isReady reports false. Every readiness check is itself
 * recorded as a statistic with its result.
 */
package com.kwai.experience.combus.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.UiThread;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.myads.base.AdsSceneInfo;
import com.kwai.chat.components.myads.base.IAdsCallback;
import com.kwai.chat.components.myads.kwaiadv2.KwaiAdV2Impl;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.experience.combus.statistic.StatisticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAdsManager {
    private static final String TAG = "MyAdsManager";

    public static final String APP_ID = "90023";
    public static final String APP_NAME = "交换人生";
    public static final String POS_ID = "90023001";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile MyAdsManager sInstance = null;

    /**
     * Null until the first initKwaiAd call, and replaced by a new instance on each later call.
     */
    private KwaiAdV2Impl mAdvertisement = null;

    private MyAdsManager() {

    }

    /**
     * Only POS_ID is registered; isReady and showAds pass the same POS_ID and 1 as this entry.
     */
    private List<AdsSceneInfo> getAllAdsSceneInfos() {
        List<AdsSceneInfo> adsSceneList = new ArrayList<>();
        adsSceneList.add(new AdsSceneInfo(POS_ID, 1, true));
        return adsSceneList;
    }

    public static MyAdsManager getInstance() {
        if (sInstance == null) {
            synchronized (MyAdsManager.class) {
                if (sInstance == null) {
                    sInstance = new MyAdsManager();
                }
            }
        }
        return sInstance;
    }

    @UiThread
    public void initKwaiAd(Activity activity) {
        // A null activity returns before anything changes, so an instance created earlier stays in
        // use.
        if (activity == null) {
            return;
        }

        // A fresh instance is built on every call, and a previously created one receives no
        // further calls from this class.
        mAdvertisement = new KwaiAdV2Impl();
        mAdvertisement.setAllSceneIds(getAllAdsSceneInfos());
        mAdvertisement.setAdsCallback(new AdvertisementCallback());
        mAdvertisement.init(activity, APP_ID, APP_NAME, false);
        mAdvertisement.preloadAds(activity, true);
    }

    /**
     * Records AD_AVAILABLE with result "true" or "false" on every call, including each call made
     * from showAds.
     */
    public boolean isReady() {
        boolean ready = mAdvertisement != null && mAdvertisement.isReady(POS_ID, 1);
        HashMap<String, String> map = new HashMap<>();
        map.put(StatisticsKey.KEY_RESULT, String.valueOf(ready));
        addPoint(StatisticsKey.AD_AVAILABLE, map);
        return ready;
    }

    public boolean showAds(Activity activity) {
        boolean ret = false;
        // Because isReady records a point, each showAds call adds one AD_AVAILABLE event even when
        // nothing is shown; false is returned when not ready.
        if (isReady()) {
            ret = mAdvertisement.showAds(activity, POS_ID, 1, null);
        }
        return ret;
    }

    /**
     * 为统计广告事件，无参的事件主要用于统计次数，有参数的事件主要用于统计频率分布
     *
     * @param event 所发生的事件
     */
    private void addPoint(String event) {
        if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, event);
        }
        StatisticUtils.onEvent(event);
    }

    /**
     * param must be non-null; with debug logging on, each entry is logged on its own line between
     * "{" and "}".
     */
    private void addPoint(String event, HashMap<String, String> param) {
        if (MyLog.enableDebugLog()) {
            MyLog.d(TAG, event + "{");
            for (String key : param.keySet()) {
                MyLog.d(TAG, key + ": " + param.get(key));
            }

            MyLog.d(TAG, "}");
        }
        StatisticUtils.onEvent(event, param);
    }

    /**
     * Only show, video complete, load start, ready and complete have effects here; the other
     * callbacks do nothing.
     */
    private class AdvertisementCallback implements IAdsCallback {
        @Override
        public void onAdsShow(int type, String resId) {
            //广告show
            addPoint(StatisticsKey.AD_VIDEO_PLAYING);
        }

        @Override
        public void onAdsVideoComplete(String resId) {
            //广告播放完毕
            addPoint(StatisticsKey.AD_VIDEO_FINISH);
        }

        @Override
        public void onGetAdsConfigSuc(String posId) {
            //服务端返回广告填充
        }

        @Override
        public void onGetAdsConfigFailed(String resId, int code, String msg) {
            //服务端返回广告填不过
        }

        @Override
        public void onAdsLoadStart(String resId, int type) {
            //点击关联广告入口
            addPoint(StatisticsKey.AD_CONFIG_REQUEST);
        }

        @Override
        public void onAdsReady(String resId, int type, boolean isReady) {
            //可播放广告
            HashMap<String, String> map = new HashMap<>();
            map.put(StatisticsKey.KEY_RESULT, String.valueOf(isReady));
            addPoint(StatisticsKey.AD_CONFIG_RESPONSE, map);
        }

        @Override
        public void onAdsComplete(int type, String resId) {
            //广告播放完毕,是否可领取奖励 true/false
            Intent intent = new Intent("ACTION_GAME_PLAYER_NOTI_AD_COMPLETE");
            // Integer.parseInt needs resId to be a decimal int string, e.g. POS_ID "90023001"
            // gives 90023001; any other text throws out of this callback.
            intent.putExtra("posId", Integer.parseInt(resId));
            // Sent through the application object from GlobalData.app(), not an activity.
            GlobalData.app().sendBroadcast(intent);
        }

        @Override
        public void onAdsAwardSuc(String resId) {
            //奖励已经领取
        }

        @Override
        public void onAdsAwardFailed(String resId, String msg) {
            //奖励领取失败
        }

        @Override
        public void onAdsShowFailed(int type, String resId, String msg) {
            //广告播放失败，0为激励视频
        }

        @Override
        public void onAdsShowSkipped(int type, String resId) {
            //广告播放跳过，0为激励视频
        }

        @Override
        public void onAdsClick(String resId) {
            //点击广告
        }
    }
}
