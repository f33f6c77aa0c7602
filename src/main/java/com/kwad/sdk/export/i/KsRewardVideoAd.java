/*
 * Handle to a loaded reward-video ad, shown from an Activity through the same overloads as
 * KsInteractionAd. Its listener adds onRewardVerify, which KSRewardVideoActivity calls right
 * before onVideoPlayEnd, so the reward comes before the end is reported.
 */
package com.kwad.sdk.export.i;

import android.app.Activity;

public interface KsRewardVideoAd {

    boolean isAdEnable();

    void setRewardInteractionAdListener(RewardInteractionAdListener listener);

    void showInteractionAd(Activity activity);

    void showInteractionAd(Activity activity, String landingPageTrackUrlQueryParams);

    void showInteractionAd(Activity activity, boolean isVertical);

    void showInteractionAd(Activity activity, boolean isVertical, String landingPageTrackUrlQueryParams);

    interface RewardInteractionAdListener {
        /** The video was watched to the end: the reward may be given. */
        void onRewardVerify();

        void onVideoPlayEnd();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayStart();

        void onPageDismiss();

        void onAdClicked();
    }
}
