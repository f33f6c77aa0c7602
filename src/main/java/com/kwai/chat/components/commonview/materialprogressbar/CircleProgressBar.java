/*
 * ProgressBar that always starts indeterminate; the one-argument constructor routes through the
 * two-argument one so both paths set that flag.
 */
package com.kwai.chat.components.commonview.materialprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate circular loading spinner.
 */
public class CircleProgressBar extends ProgressBar {

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
