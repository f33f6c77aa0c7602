/*
 * Wraps a bitmap so it dims while pressed. onStateChange walks the state array in order and sets
 * alpha to 120 for pressed and to 255 for selected or enabled, so the last matching entry decides.
 * For example, {pressed, enabled} ends at 255.
 */
package com.kwai.chat.components.commonview.imageview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class AlphaAnimatedDrawable extends BitmapDrawable {
    private static final int PRESSED_ALPHA = 120;
    private static final int NORMAL_ALPHA = 255;

    public AlphaAnimatedDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        final int[] states = {
                android.R.attr.state_pressed,
                android.R.attr.state_selected,
                android.R.attr.state_enabled
        };
        // By the loop in onStateChange, this initial set ends at alpha 255, because enabled comes
        // last.
        setState(states);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                setAlpha(PRESSED_ALPHA);
            } else if (state == android.R.attr.state_selected) {
                setAlpha(NORMAL_ALPHA);
            } else if (state == android.R.attr.state_enabled) {
                setAlpha(NORMAL_ALPHA);
            }
        }
        // Returns true even when no state matched, so every state change is reported as a visible
        // change.
        return true;
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the host view pass its drawable state changes into onStateChange.
        return true;
    }
}
