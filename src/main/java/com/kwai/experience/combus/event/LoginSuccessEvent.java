/*
 * Empty @Keep event class; only its type carries meaning.
 */
package com.kwai.experience.combus.event;

import android.support.annotation.Keep;

@Keep
public class LoginSuccessEvent {
}
