/*
 * Identifiers for third-party login: for each provider an app id, the package name of the
 * provider's app and an id for this app, plus the SID string.
 */
package com.kwai.experience.combus.login.consts;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.experience.combus.R;

public class LoginConst {
    public static final String LOG_PREFIX = "LoginLog#";

    public static final String KWAI_APP_ID =  "YOUR_KWAI_APP_ID";
    public static final String KWAI_PACKAGE_NAME = "com.smile.gifmaker";
    /**
     * Read from a string resource through GlobalData.app() when the class initializes, so the
     * class must not load before the application is available.
     */
    public static final String MY_KWAI_APP_ID =  GlobalData.app().getString(R.string.login_kwai_app_id);

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    public static final String MY_QQ_APP_ID = "episode_qq";

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_PACKAGE_NAME = "com.tencent.mm";
    public static final String MY_WX_APP_ID = "episode_wechat";

    public static final String SID = "episode.api";
}
