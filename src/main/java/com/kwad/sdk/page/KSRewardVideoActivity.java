/*
 * Reuses the interaction ad page for reward video by turning the reward listener into an
 * interaction listener. createIntent wraps the listener in an adapter that forwards each event
 * and, when the video ends, first calls onRewardVerify. The parent class builds the intent with
 * that adapter.
 */
package com.kwad.sdk.page;

import android.content.Context;
import android.content.Intent;

import com.kwad.sdk.export.i.KsInteractionAd;
import com.kwad.sdk.export.i.KsRewardVideoAd;
import com.kwad.sdk.protocol.model.AdTemplateSsp;

/**
 * The reward-video page: the interaction page, whose listener also grants the reward when the
 * video has played to its end.
 */
public class KSRewardVideoActivity extends KsInteractionActivity {

    public static Intent createIntent(Context context, AdTemplateSsp adTemplate,
                                      final KsRewardVideoAd.RewardInteractionAdListener listener,
                                      boolean isVertical, String showScene) {
        // A null reward listener gives a null adapter, so buildIntent receives null.
        KsInteractionAd.AdInteractionListener adapter = listener == null ? null : new KsInteractionAd.AdInteractionListener() {
            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onPageDismiss() {
                listener.onPageDismiss();
            }

            @Override
            public void onVideoPlayEnd() {
                // onRewardVerify runs first, so the reward is granted before the end is reported,
                // once for each video end the page reports.
                listener.onRewardVerify();
                listener.onVideoPlayEnd();
            }

            @Override
            public void onVideoPlayError(int code, int extra) {
                listener.onVideoPlayError(code, extra);
            }

            @Override
            public void onVideoPlayStart() {
                listener.onVideoPlayStart();
            }
        };
        Intent intent = buildIntent(context, adTemplate, adapter, isVertical, showScene);
        // Points the intent at this class, whatever class buildIntent set, so the reward page is
        // the one that opens.
        intent.setClass(context, KSRewardVideoActivity.class);
        return intent;
    }
}
