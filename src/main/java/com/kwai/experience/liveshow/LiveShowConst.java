/*
 * Holds this app's name and package name, a launch tag, and two service ids; MyApplication passes
 * the first two to AppConfig.init.
 */
package com.kwai.experience.liveshow;

public class LiveShowConst {
    public static final String APP_NAME = "Liveshow";
    public static final String APP_PACKAGE_NAME = "com.kwai.experience.liveshow";

    public static final String TAG_LAUNCH = "LIVE_SHOW_LAUNCH";

    /**
     * KwaiLink Id : 29
     */
    public static final int KWAI_LINK_APP_ID = 29;

    /**
     * Bugly id
     */
    public static final String BUGLY_APPID = "YOUR_BUGLY_APP_ID";
}
