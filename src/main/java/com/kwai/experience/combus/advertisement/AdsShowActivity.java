/*
 * On creation, asks MyAdsManager to show its ad and shows a short toast when showAds returns
 * false. It finishes in both cases, so the page never stays on screen.
 */
package com.kwai.experience.combus.advertisement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.kwai.experience.combus.R;

/**
 * Shows the rewarded ad for a game page. The ad page runs in its own task, so this page only
 * starts it (or says that no ad is ready) and closes.
 */
public class AdsShowActivity extends Activity {

    public static void startActivity(Activity activity) {
        // The caller is an activity, so no new-task flag is needed.
        activity.startActivity(new Intent(activity, AdsShowActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MyAdsManager.getInstance().showAds(this)) {
            Toast.makeText(this, R.string.ad_not_ready, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
