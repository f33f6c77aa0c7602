/*
 * Contract for loading ads: each load takes an AdScene and a listener, and the listener gets a
 * result code, a message and the loaded reward-video or interaction ads, to be shown later.
 */
package com.kwad.sdk.export.i;

import com.kwad.sdk.protocol.model.AdScene;

import java.util.List;

/**
 * Loads ads for a scene. The listener is always called once, on the main thread; on failure with an
 * error code and an empty list.
 */
public interface IAdRequestManager {

    void loadRewardVideoAd(AdScene adScene, RewardVideoAdListener listener);

    void loadInteractionAd(AdScene adScene, InteractionAdListener listener);

    interface RewardVideoAdListener {
        void onRewardVideoAdLoad(int result, String msg, List<KsRewardVideoAd> ads);
    }

    interface InteractionAdListener {
        void onInteractionAdLoad(int result, String msg, List<KsInteractionAd> ads);
    }
}
