/*
 * Keeps two survey flags as booleans in the default preferences under the application context:
 * whether the prompt was shown, and whether the red dot should appear. Both read false until
 * written.
 */
package com.kwai.experience.liveshow.homepage.preference;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.utils.PreferenceUtils;

public class SurveyPreference {

    /**
     * Only ever set to true; this class offers no way to clear it.
     */
    public static final String PREF_SURVEY_SHOWN = "pref_survey_shown";

    /**
     * Turned on by setRed and off by cancelRed.
     */
    public static final String PREF_SURVEY_RED = "pref_survey_red";

    public static boolean hasShown() {
        return PreferenceUtils.getDefaultBoolean(GlobalData.app(), PREF_SURVEY_SHOWN, false);
    }

    public static void setShown() {
        PreferenceUtils.setDefaultBoolean(GlobalData.app(), PREF_SURVEY_SHOWN, true);
    }

    public static boolean hasRed() {
        return PreferenceUtils.getDefaultBoolean(GlobalData.app(), PREF_SURVEY_RED, false);
    }

    public static void setRed() {
        PreferenceUtils.setDefaultBoolean(GlobalData.app(), PREF_SURVEY_RED, true);
    }

    public static void cancelRed() {
        PreferenceUtils.setDefaultBoolean(GlobalData.app(), PREF_SURVEY_RED, false);
    }
}
