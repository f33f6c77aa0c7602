/*
 * Stores WebGL support as a boolean in default preferences. hasWebglKey tells a stored false apart
 * from a value never written, since isSupportWebgl returns false for both.
 */
package com.kwai.experience.game.test;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.utils.PreferenceUtils;

public class WebglPreference {

    public static final String PREF_WEBGL = "pref_webgl";

    public static boolean hasWebglKey() {
        return PreferenceUtils.hasDefaultKey(GlobalData.app(), PREF_WEBGL);
    }

    public static void setSupportWebgl(boolean supported) {
        PreferenceUtils.setDefaultBoolean(GlobalData.app(), PREF_WEBGL, supported);
    }

    public static boolean isSupportWebgl() {
        return PreferenceUtils.getDefaultBoolean(GlobalData.app(), PREF_WEBGL, false);
    }

}
