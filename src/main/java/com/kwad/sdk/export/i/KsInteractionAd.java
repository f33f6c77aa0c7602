/*
 * Handle to a loaded interaction ad: callers check isAdEnable, set a listener, then show it from
 * an Activity. The show overloads add an orientation flag and query parameters for landing-page
 * tracking; the listener reports clicks, page dismissal and the video's start, end and errors.
 */
package com.kwad.sdk.export.i;

import android.app.Activity;

public interface KsInteractionAd {

    boolean isAdEnable();

    void setAdInteractionListener(AdInteractionListener listener);

    void showInteractionAd(Activity activity);

    void showInteractionAd(Activity activity, String landingPageTrackUrlQueryParams);

    void showInteractionAd(Activity activity, boolean isVertical);

    void showInteractionAd(Activity activity, boolean isVertical, String landingPageTrackUrlQueryParams);

    interface AdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayEnd();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayStart();
    }
}
