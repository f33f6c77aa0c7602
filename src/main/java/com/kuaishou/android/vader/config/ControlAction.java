/*
 * Gson-filled action of a control rule. @Keep keeps its field name intact under code shrinking.
 */
package com.kuaishou.android.vader.config;

import android.support.annotation.Keep;

/**
 * What a matching control rule does with a log: keep it with probability sampleRatio.
 */
@Keep
public class ControlAction {
    private float sampleRatio = 1;

    public float getSampleRatio() {
        return sampleRatio;
    }
}
