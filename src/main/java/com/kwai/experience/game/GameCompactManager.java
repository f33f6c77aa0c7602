/*
 * Routes game entry through WebglPreference. When hasWebglKey() is false it launches
 * WebglTest1pxActivity instead of a player; otherwise it opens GamePlayerActivity or
 * X5GamePlayerActivity according to isSupportWebgl().
 */
package com.kwai.experience.game;

import android.app.Activity;

import com.kwai.experience.game.test.WebglPreference;
import com.kwai.experience.game.test.WebglTest1pxActivity;

public class GameCompactManager {

    public static void checkWebglOnly(Activity activity) {
        if (!WebglPreference.hasWebglKey()) {
            WebglTest1pxActivity.startActivity(activity, false);
        }
    }

    /**
     * Returns false when the test activity was launched (with true) and no game was entered, and
     * true once a player has been started.
     */
    public static boolean enterGameOnCheck(Activity activity, String uri) {
        if (!WebglPreference.hasWebglKey()) {
            WebglTest1pxActivity.startActivity(activity, true);
            return false;
        }
        enterGameOnly(activity, uri, WebglPreference.isSupportWebgl());
        return true;
    }

    public static void enterGameOnly(Activity activity, String uri, boolean isSupportWebgl) {
        if (isSupportWebgl) {
            GamePlayerActivity.startActivity(activity, uri);
        } else {
            X5GamePlayerActivity.startActivity(activity, uri);
        }
    }
}
