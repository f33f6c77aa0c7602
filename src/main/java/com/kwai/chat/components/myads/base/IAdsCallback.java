/*
 * Receives the events in an ad's life for a scene ID, and for most events its ad type: a load
 * starts, readiness is reported, the ad shows, plays to the end, is clicked, skipped, fails or
 * closes, and a reward is granted or refused. Two further events report whether fetching ad
 * configuration succeeded.
 */
package com.kwai.chat.components.myads.base;

/**
 * Parameter order varies: onAdsLoadStart and onAdsReady take the scene ID first, while onAdsShow,
 * onAdsComplete, onAdsShowSkipped and onAdsShowFailed take the type first.
 */
public interface IAdsCallback {


    /**
     * 对应的type广告，占位ID获取开始
     */
    void onAdsLoadStart(String sceneId, int adsType);

    /**
     * 对应的type广告，占位ID是否获取到广告 回调
     */
    void onAdsReady(String sceneId, int adsType, boolean ready);

    /**
     * 对应的type广告，占位ID 展示
     */
    void onAdsShow(int adsType, String sceneId);

    /**
     * 对应的type广告，占位ID 视频展示成功（播放完毕）
     */
    void onAdsVideoComplete(String sceneId);

    /**
     * 对应的type广告，占位ID 显示关闭事件回调
     */
    void onAdsComplete(int adsType, String sceneId);

    /**
     * 对应的type广告，占位ID 跳过展示事件回调
     */
    void onAdsShowSkipped(int adsType, String sceneId);

    /**
     * 对应的占位ID点击回调
     */
    void onAdsClick(String sceneId);


    /**
     * 对应的占位ID显示发生错误
     */
    void onAdsShowFailed(int adsType, String errorMsg, String sceneId);

    /**
     * 广告奖励到账成功
     */
    void onAdsAwardSuc(String sceneId);

    /**
     * 广告奖励到账失败
     */
    void onAdsAwardFailed(String sceneId, String errorMsg);

    /**
     * 获取广告配置成功
     */
    void onGetAdsConfigSuc(String type);

    /**
     * 获取广告配置失败
     */
    void onGetAdsConfigFailed(String type, int errorCode, String errorMsg);


}
