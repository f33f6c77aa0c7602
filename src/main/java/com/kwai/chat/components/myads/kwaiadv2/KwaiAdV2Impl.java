/*
 * Loads and shows reward-video and interaction ads through KsAdSDK, keeping at most one loaded ad
 * per scene for each of the two types. preloadAds, a cache miss in isReady and the start of each
 * playback lead into requestRewardVideo or requestInsertVideo. Those methods drop the cached ad,
 * mark the scene ID as in flight and ask the SDK for one ad; the SDK's load listener fills the
 * cache and clears the mark. showAds shows only an ad that isReady confirms, and attaches a
 * listener that relays playback events to the IAdsCallback. setAllSceneIds must come before
 * preloadAds for anything to preload.
 */
package com.kwai.chat.components.myads.kwaiadv2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.TextureView;

import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.SdkConfig;
import com.kwad.sdk.export.i.IAdRequestManager;
import com.kwad.sdk.export.i.KsInteractionAd;
import com.kwad.sdk.export.i.KsRewardVideoAd;
import com.kwad.sdk.export.proxy.AdVideoPlayerCreatorProxy;
import com.kwad.sdk.export.proxy.AdVideoPlayerProxy;
import com.kwad.sdk.protocol.model.AdScene;
import com.kwai.chat.components.appbiz.ScreenCompat;
import com.kwai.chat.components.myads.base.AdsSceneInfo;
import com.kwai.chat.components.myads.base.AdsTypeEnum;
import com.kwai.chat.components.myads.base.IAdsCallback;
import com.kwai.chat.components.myads.base.IAdvertisement;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.ConvertUtils;

import java.util.HashSet;
import java.util.List;

public class KwaiAdV2Impl implements IAdvertisement {
    private static final String TAG = "KwaiAdV2Impl";
    public static final String ADS_NAME = "Kwaiad";
    /**
     * Loaded interaction ads, keyed by the scene ID converted with ConvertUtils.getInt. An entry
     * exists only between a successful load and either the start of its playback or the next
     * request for that scene.
     */
    private SparseArray<KsInteractionAd> mInteractionAdCache = new SparseArray<>();
    /**
     * Same as mInteractionAdCache, but for reward-video ads.
     */
    private SparseArray<KsRewardVideoAd> mRewardAdCache = new SparseArray<>();
    /**
     * Raw scene-ID strings with a load in flight. Both ad types share this set, so a pending
     * reward load for a scene also blocks an interaction load for the same ID until its listener
     * removes the mark.
     */
    private HashSet<String> mRequestingSet = new HashSet<>();
    /**
     * Volatile so that hasPreLoaded and the unlocked early return in preloadAds see a write made
     * on another thread.
     */
    private volatile boolean mHasPreLoaded = false;
    private List<AdsSceneInfo> mAllSceneInfos = null;
    /**
     * May be null. Every relay checks it before use, so events are dropped until setAdsCallback is
     * called.
     */
    private IAdsCallback mADCallback = null;

    @Override
    public void init(Context poseidonApplication, String appId, String appName, boolean debug, Object... args) {
        // Builds the SDK config from the app ID, app name and debug flag, then initialises the SDK
        // with the given context.
        SdkConfig sdkConfig = new SdkConfig.Builder()//初始化
                .appId(appId)
                .appName(appName)
                .debug(debug)
                .build();
        KsAdSDK.init(poseidonApplication, sdkConfig);
        // The ad page plays its video with the app's player.
        KsAdSDK.setProxyForAdVideo(new AdVideoPlayerCreatorProxy() {
            @Override
            public AdVideoPlayerProxy createVideoPlayer(TextureView textureView) {
                // Gives the SDK a MyAdVideoPlayer bound to the TextureView it supplies, created
                // with that view's context.
                return new MyAdVideoPlayer(textureView.getContext(), textureView);
            }
        });
    }

    @Override
    public void setAllSceneIds(List<AdsSceneInfo> poseidonAdsPlaceCatchEntity) {
        mAllSceneInfos = poseidonAdsPlaceCatchEntity;
    }

    @Override
    public void setAdsCallback(IAdsCallback adsCallback) {
        mADCallback = adsCallback;
    }

    @Override
    public void preloadAds(Activity activity, boolean isAdsOpen) {
        // Once preloading has started, every later call returns here.
        if (mHasPreLoaded) {
            return;
        }
        // Returning before the flag is set means a call made before setAllSceneIds does not use up
        // the one-time preload.
        if (mAllSceneInfos == null || mAllSceneInfos.isEmpty()) {
            return;
        }
        // The flag is set before the loop, so a run that finds no preloadable entry still counts
        // as preloaded.
        synchronized (KwaiAdV2Impl.class) {
            mHasPreLoaded = true;
            for (AdsSceneInfo entity : mAllSceneInfos) {
                // Skips null entries and entries whose isNeedPreLoad is false, meaning no preload
                // flag or an empty scene ID.
                if (entity == null || !entity.isNeedPreLoad()) {
                    continue;
                }
                if (TextUtils.isEmpty(entity.getSceneId())) {
                    continue;
                }
                // Only TYPE_VIDEO and TYPE_INSERT entries are requested; entries of any other type
                // are passed over.
                if (AdsTypeEnum.isTypeVideo(entity.getAdsType())) {
                    requestRewardVideo(entity.getSceneId());
                } else if (AdsTypeEnum.isTypeInsert(entity.getAdsType())) {
                    requestInsertVideo(entity.getSceneId());
                }
            }
        }
    }

    @Override
    public boolean hasPreLoaded() {
        return mHasPreLoaded;
    }

    @Override
    public boolean isReady(String sceneId, int adsType) {
        // Answers from the cache and, on a miss, starts a load and returns false. For example, the
        // first isReady("s", TYPE_VIDEO) requests and returns false; once the listener has cached
        // an ad, the next call returns that ad's isAdEnable().
        if (AdsTypeEnum.isTypeVideo(adsType)) {
            KsRewardVideoAd rewardVideoAd = mRewardAdCache.get(ConvertUtils.getInt(sceneId));
            if (rewardVideoAd != null) {
                // A cached ad's own answer is returned as it is; no new request is started from
                // this branch.
                return rewardVideoAd.isAdEnable();
            } else { //缓存没有，需要重新获取
                requestRewardVideo(sceneId);
            }
        } else if (AdsTypeEnum.isTypeInsert(adsType)) {
            KsInteractionAd interactionAd = mInteractionAdCache.get(ConvertUtils.getInt(sceneId));
            if (interactionAd != null) {
                return interactionAd.isAdEnable();
            } else {
                requestInsertVideo(sceneId);
            }
        }
        // Also reached for types other than video and insert, which this class does not load.
        return false;
    }

    @Override
    public boolean showAds(Activity activity, String sceneId, int adsType, String pageType) {
        // Unsupported types return false without showing anything.
        if (AdsTypeEnum.isTypeVideo(adsType)) {
            return showRewardAd(activity, sceneId, pageType);
        } else if (AdsTypeEnum.isTypeInsert(adsType)) {
            return showInsertAd(activity, sceneId, pageType);
        }
        return false;
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean needRegisterLifecycleFunc() {
        // Per the interface's contract, false tells callers to call the lifecycle methods below
        // directly rather than register them per activity.
        return false;
    }

    @Override
    public void reportNegativeEvent(Object object) {

    }

    @Override
    public void onStart(Activity target) {

    }

    @Override
    public void onPause(Activity target) {

    }

    @Override
    public void onResume(Activity target) {

    }

    @Override
    public void onStop(Activity target) {

    }

    @Override
    public void onDestroy(Activity target) {

    }

    @Override
    public void onActivityResult(Activity target, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity target, int requestCode, String[] permissions, int[] grantResults) {

    }

    private void requestRewardVideo(String sceneId) {
        // At most one load per scene ID is in flight; a repeat call during a load returns without
        // touching the cache.
        if (mRequestingSet.contains(sceneId)) {
            return;
        }
        int posId = ConvertUtils.getInt(sceneId);
        // Drops the old ad first, so until the listener runs, isReady finds nothing and returns
        // false. Its repeat request is absorbed by the in-flight check above. If the load fails,
        // the slot stays empty.
        mRewardAdCache.remove(posId);
        mRequestingSet.add(sceneId);
        MyLog.d(TAG, "requestRewardVideo: " + sceneId);
        if (mADCallback != null) {
            mADCallback.onAdsLoadStart(sceneId, AdsTypeEnum.TYPE_VIDEO);
        }
        // Requests a single ad sized to the screen width and height that ScreenCompat reports.
        AdScene adScene = new AdScene(posId);
        adScene.adNum = 1;
        adScene.width = ScreenCompat.getScreenWidth();
        adScene.height = ScreenCompat.getScreenHeight();
        KsAdSDK.getAdManager()
                .loadRewardVideoAd(adScene, new IAdRequestManager.RewardVideoAdListener() {
                    @Override
                    public void onRewardVideoAdLoad(int result, String msg, List<KsRewardVideoAd> ksRewardVideoAds) {
                        // Only the first returned ad is kept. A null or empty list leaves the slot
                        // empty and is reported to the callback as not ready.
                        if (ksRewardVideoAds != null && !ksRewardVideoAds.isEmpty()) {
                            mRewardAdCache.put(posId, ksRewardVideoAds.get(0));
                        }
                        // The mark is cleared whether or not the load succeeded, so the next
                        // isReady or playback start can request again.
                        mRequestingSet.remove(sceneId);
                        MyLog.d(TAG, "onRewardVideoAdLoad result code=: " + result + ", msg=" + msg);
                        if (mADCallback != null) {
                            mADCallback.onAdsReady(sceneId, AdsTypeEnum.TYPE_VIDEO, ksRewardVideoAds != null && !ksRewardVideoAds.isEmpty());
                        }
                    }
                });
    }

    /**
     * Mirrors requestRewardVideo for interaction ads, using mInteractionAdCache and TYPE_INSERT
     * but the same in-flight set.
     */
    private void requestInsertVideo(String sceneId) {
        if (mRequestingSet.contains(sceneId)) {
            return;
        }
        int posId = ConvertUtils.getInt(sceneId);
        mInteractionAdCache.remove(posId);
        mRequestingSet.add(sceneId);
        MyLog.d(TAG, "requestInsertVideo: " + sceneId);
        if (mADCallback != null) {
            mADCallback.onAdsLoadStart(sceneId, AdsTypeEnum.TYPE_INSERT);
        }
        AdScene adScene = new AdScene(posId);
        adScene.adNum = 1;
        adScene.width = ScreenCompat.getScreenWidth();
        adScene.height = ScreenCompat.getScreenHeight();
        KsAdSDK.getAdManager()
                .loadInteractionAd(adScene, new IAdRequestManager.InteractionAdListener() {
                    @Override
                    public void onInteractionAdLoad(int result, String msg, List<KsInteractionAd> ksInteractionAds) {
                        if (ksInteractionAds != null && !ksInteractionAds.isEmpty()) {
                            mInteractionAdCache.put(posId, ksInteractionAds.get(0));
                        }
                        MyLog.d(TAG, "onInteractionAdLoad result code=: " + result + ", msg=" + msg);
                        mRequestingSet.remove(sceneId);
                        if (mADCallback != null) {
                            mADCallback.onAdsReady(sceneId, AdsTypeEnum.TYPE_INSERT, ksInteractionAds != null && !ksInteractionAds.isEmpty());
                        }
                    }
                });
    }

    private boolean showRewardAd(Activity activity, String sceneId, String pageType) {
        // isReady also starts a load on a cache miss, so a false result here still primes the
        // scene for a later attempt.
        if (isReady(sceneId, AdsTypeEnum.TYPE_VIDEO)) {
            // isReady has just returned true, which it does only after finding a cached ad under
            // this key.
            KsRewardVideoAd ksRewardVideoAd = mRewardAdCache.get(ConvertUtils.getInt(sceneId));
            // Attached before the show starts, so events of this showing reach the callback, each
            // tagged with the sceneId the show was made for.
            ksRewardVideoAd.setRewardInteractionAdListener(new KsRewardVideoAd.RewardInteractionAdListener() {
                //激励广告播放完毕并可发放奖励的回调，可用于在恰当的时机为用户发放奖励
                @Override
                public void onRewardVerify() {
                    if (mADCallback != null) {
                        mADCallback.onAdsAwardSuc(sceneId);
                    }
                }

                // 视频播放结束事件
                @Override
                public void onVideoPlayEnd() {
                    if (mADCallback != null) {
                        mADCallback.onAdsVideoComplete(sceneId);
                    }
                }

                @Override
                public void onVideoPlayError(int what, int extra) {
                    if (mADCallback != null) {
                        mADCallback.onAdsShowFailed(AdsTypeEnum.TYPE_VIDEO, "code=" + what + ", extra=" + extra, sceneId);
                    }
                }

                @Override
                public void onVideoPlayStart() {
                    // The ad is removed here as well because requestRewardVideo returns early
                    // while a load is in flight, which would leave the ad that is now playing
                    // cached. Removing it keeps an ad from being shown twice, and the next ad is
                    // fetched while this one plays.
                    mRewardAdCache.remove(ConvertUtils.getInt(sceneId));
                    requestRewardVideo(sceneId);
                    if (mADCallback != null) {
                        mADCallback.onAdsShow(AdsTypeEnum.TYPE_VIDEO, sceneId);
                    }
                }

                @Override
                public void onPageDismiss() {
                    if (mADCallback != null) {
                        mADCallback.onAdsComplete(AdsTypeEnum.TYPE_VIDEO, sceneId);
                    }
                }

                @Override
                public void onAdClicked() {
                    if (mADCallback != null) {
                        mADCallback.onAdsClick(sceneId);
                    }
                }
            });
            ksRewardVideoAd.showInteractionAd(activity, pageType);
            // True means the show was started, not that it finished; completion and failure arrive
            // through the listener.
            return true;
        } else {
            return false;
        }
    }

    private boolean showInsertAd(Activity activity, String sceneId, String pageType) {
        // Same flow as showRewardAd for interaction ads. This listener has no reward event, so
        // onAdsAwardSuc is not sent for this type.
        if (isReady(sceneId, AdsTypeEnum.TYPE_INSERT)) {
            KsInteractionAd interactionAd = mInteractionAdCache.get(ConvertUtils.getInt(sceneId));
            interactionAd.setAdInteractionListener(new KsInteractionAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    if (mADCallback != null) {
                        mADCallback.onAdsClick(sceneId);
                    }
                }

                @Override
                public void onPageDismiss() {
                    if (mADCallback != null) {
                        mADCallback.onAdsComplete(AdsTypeEnum.TYPE_INSERT, sceneId);
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    if (mADCallback != null) {
                        mADCallback.onAdsVideoComplete(sceneId);
                    }
                }

                @Override
                public void onVideoPlayError(int code, int extra) {
                    if (mADCallback != null) {
                        mADCallback.onAdsShowFailed(AdsTypeEnum.TYPE_INSERT, "code=" + code + ", extra=" + extra, sceneId);
                    }
                }

                @Override
                public void onVideoPlayStart() {
                    // As in showRewardAd, the explicit remove covers the case where a load for
                    // this scene is already in flight.
                    mInteractionAdCache.remove(ConvertUtils.getInt(sceneId));
                    requestInsertVideo(sceneId);
                    if (mADCallback != null) {
                        mADCallback.onAdsShow(AdsTypeEnum.TYPE_INSERT, sceneId);
                    }
                }
            });
            interactionAd.showInteractionAd(activity, pageType);
            return true;
        } else {
            return false;
        }
    }
}
