/*
 * Finishes an activity only when it is non-null and not already finishing.
 */
package com.kwai.chat.components.utils;

import android.app.Activity;

public final class IntentUtils {
    private IntentUtils() {
    }

    public static void finish(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
