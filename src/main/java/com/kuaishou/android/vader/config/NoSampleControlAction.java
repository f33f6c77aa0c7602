/*
 * A ControlAction whose sample ratio is fixed at 1.
 */
package com.kuaishou.android.vader.config;

public final class NoSampleControlAction extends ControlAction {

    @Override
    public float getSampleRatio() {
        return 1;
    }

}
