/*
 * Contract for an ad provider. It is initialised with app details, then given the placements to
 * preload and a callback for events. It then preloads, reports readiness and shows ads by scene ID
 * and type code. It also receives host activity lifecycle, activity-result and permission-result
 * events, and needRegisterLifecycleFunc tells callers how those events are to be delivered.
 */
package com.kwai.chat.components.myads.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface IAdvertisement {

    void init(Context poseidonApplication, String appId, String appName, boolean debug, Object... args);

    void setAllSceneIds(final List<AdsSceneInfo> poseidonAdsPlaceCatchEntity);

    void setAdsCallback(IAdsCallback adsCallback);

    void preloadAds(Activity activity, boolean isAdsOpen);

    boolean hasPreLoaded();

    boolean isReady(String sceneId, int adsType);

    boolean showAds(Activity activity, String sceneId, int adsType, String pageType);

    void destroy();

    /**
     * 是否需要注册生命周期：
     * true -> 在activity或者fragment中继续初始化注册方法
     * false -> 直接复写对应的生命周期方法，整个实现类中只有一份实现
     */
    boolean needRegisterLifecycleFunc();

    void reportNegativeEvent(Object object);

    void onStart(Activity target);

    void onPause(Activity target);

    void onResume(Activity target);

    void onStop(Activity target);

    void onDestroy(Activity target);

    void onActivityResult(Activity target, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity target, int requestCode, String permissions[], int[] grantResults);
}
