/*
 * Wraps one ad template as an interaction ad that can be shown full screen. The constructor starts
 * material preloading at once. Every showInteractionAd overload goes through launchActivity, which
 * starts the interaction activity only when the preloader says the video material and icon are on
 * disk. The listener set beforehand is handed to the activity's intent builder, so it should be
 * set before showing.
 */
package com.kwad.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kwad.sdk.export.i.KsInteractionAd;
import com.kwad.sdk.page.KsInteractionActivity;
import com.kwad.sdk.protocol.model.AdTemplateSsp;

public class InteractionAdImpl implements KsInteractionAd {

    private AdTemplateSsp adTemplate;

    private MaterialPreloader materialPreloader;

    public InteractionAdImpl(AdTemplateSsp adTemplate) {
        this.adTemplate = adTemplate;

        // preload downloads on the calling thread, so constructing this object can block on
        // network I/O.
        initPreloader();
    }

    private void initPreloader() {
        materialPreloader = new MaterialPreloader(adTemplate);
        materialPreloader.preload();
    }


    private AdInteractionListener listener;

    private void launchActivity(Context context, boolean isVertical, String landingPageTrackUrlQueryParams) {
        // When the material is not cached, the show request is dropped without any callback.
        if (!isAdEnable()) {
            return;
        }

        materialPreloader.logJumpDuration();

        Intent intent = KsInteractionActivity.buildIntent(context, adTemplate, listener, isVertical, landingPageTrackUrlQueryParams);
        context.startActivity(intent);
    }


    @Override
    public boolean isAdEnable() {
        if (materialPreloader.isMaterialCached()) {
            return true;
        }
        return false;
    }

    @Override
    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showInteractionAd(Activity activity) {
        // Defaults to vertical with no landing-page parameters.
        launchActivity(activity, true, null);
    }

    @Override
    public void showInteractionAd(Activity activity, String landingPageTrackUrlQueryParams) {
        launchActivity(activity, true, landingPageTrackUrlQueryParams);
    }

    @Override
    public void showInteractionAd(Activity activity, boolean isVertical) {
        launchActivity(activity, isVertical, null);
    }

    @Override
    public void showInteractionAd(Activity activity, boolean isVertical, String landingPageTrackUrlQueryParams) {
        launchActivity(activity, isVertical, landingPageTrackUrlQueryParams);
    }
}
