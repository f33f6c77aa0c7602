/*
 * Empty event that ServerEnvironmentManager.switchServerEnvironment posts after an environment
 * switch; @Keep protects it from shrinking.
 */
package com.kwai.experience.combus.debug.event;

import android.support.annotation.Keep;

@Keep
public class ServerEnvironmentChangeEvent {
}
