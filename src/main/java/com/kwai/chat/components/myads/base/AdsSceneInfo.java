/*
 * Holds one ad placement: its scene ID, its ad type code and whether it should be preloaded. After
 * construction only the scene ID and the preload flag can change.
 */
package com.kwai.chat.components.myads.base;

import android.text.TextUtils;

public class AdsSceneInfo {
    private int adsType;
    private String sceneId;
    private boolean isPreLoad;

    public AdsSceneInfo(String sceneId, int adsType, boolean isPreLoad) {
        this.sceneId = sceneId;
        this.adsType = adsType;
        this.isPreLoad = isPreLoad;
    }

    public void setPreLoad(boolean preLoad) {
        isPreLoad = preLoad;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public int getAdsType() {
        return adsType;
    }

    public String getSceneId() {
        return sceneId;
    }

    public boolean isPreLoad() {
        return isPreLoad;
    }

    /**
     * True only when preloading is requested and the scene ID is neither null nor empty; for
     * example ("", TYPE_VIDEO, true) gives false.
     */
    public boolean isNeedPreLoad() {
        return !TextUtils.isEmpty(sceneId) && isPreLoad;
    }
}
