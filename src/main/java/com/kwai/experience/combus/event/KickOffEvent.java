/*
 * @Keep event carrying a reason string, set at construction and read through getReason.
 */
package com.kwai.experience.combus.event;

import android.support.annotation.Keep;

@Keep
public class KickOffEvent {
    private String reason;

    public KickOffEvent(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
