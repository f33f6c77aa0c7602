/*
 * Holds one preference key string, named for app activation.
 */
package com.kwai.experience.liveshow.preference;

public class AppPreference {

    public static final String PREF_APP_ACTIVATE = "pref_app_activate";
}
