/*
 * Holds fixed strings for the web bridge: the default URL scheme, the JavaScript object name, the
 * javascript: prefix, page addresses and the user agent, plus a survey address chosen by release
 * channel.
 */
package com.kwai.experience.combus.webview.jsbridge;

import com.kwai.chat.components.appbiz.release.V2ReleaseChannelManager;

public class JSBridgeConst {
    public final static String DEFAULT_SCHEME     = "jsbridge";
    public final static String DEFAULT_NATIVE_OBJECT   = "window.androidCallBack";
    public final static String EMPTY_STR          = "";
    public final static String HEAD               = "javascript:";
    public final static String URL_USER_AGREEMENT = "https://portal.vendor.example/about/episode/policy";
    public final static String URL_PRIVACY_AGREEMENT = "https://portal.vendor.example/about/episode/privacy";
    public final static String URL_SURVEY_DSP_KS = "http://survey.studio.example/t/zu6r";
    public final static String URL_SURVEY_DSP_TAPTAP = "http://survey.studio.example/t/b6rA";

    public final static String URL_FEEDBACK = "https://feedback.vendor.example/feedback/index.html#/?appType=episode";

    /**
     * Returns URL_SURVEY_DSP_TAPTAP only when the current release channel equals the one fixed
     * identifier. Any other channel, including null, gets URL_SURVEY_DSP_KS, because equals is
     * called on the literal.
     */
    public static String getSurveyUrl(){
        if ("QD_TAP_JHRS_01".equals(V2ReleaseChannelManager.getReleaseChannel())){
            return URL_SURVEY_DSP_TAPTAP;
        }

        return URL_SURVEY_DSP_KS;
    }

    public final static String USER_AGENT = "vendor-episode-an";
}
