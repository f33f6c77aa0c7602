/*
 * Converts density-independent pixels to whole pixels, rounding to nearest: 3dp at density 1.5
 * gives 4.5 + 0.5, so 5.
 */
package com.kwai.chat.components.utils;

import android.content.Context;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
