/*
 * Resolves the release channel once per process with the same cache-and-persist logic as
 * ReleaseChannelManager. The raw channel is read from the APK signing block through
 * WalleChannelReader. A value other than DEFAULT is stored in preferences and returned. DEFAULT
 * makes the saved preference, or DEBUG if none, the result.
 */
package com.kwai.chat.components.appbiz.release;

import android.text.TextUtils;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.utils.PreferenceUtils;
import com.meituan.android.walle.WalleChannelReader;

public class V2ReleaseChannelManager {
    private static final String KEY_RELEASE_CHANNEL = "pref_release_channel";
    private static final String DEBUG = "DEBUG";
    private static final String DEFAULT = "DEFAULT";

    /**
     * Empty until the first successful resolution; later calls return it without touching
     * preferences or the APK.
     */
    private static String sReleaseChannel = "";
    public static String getReleaseChannel() {
        if (TextUtils.isEmpty(sReleaseChannel)) {
            String saved = PreferenceUtils.getDefaultString(GlobalData.app(), KEY_RELEASE_CHANNEL, DEBUG);
            String channel = getChannelFromApkSigningBlock();
            if (!DEFAULT.equalsIgnoreCase(channel)) {
                sReleaseChannel = channel;
                if (!saved.equalsIgnoreCase(sReleaseChannel)) {
                    PreferenceUtils.setDefaultString(GlobalData.app(), KEY_RELEASE_CHANNEL, sReleaseChannel);
                }
            } else {
                sReleaseChannel = saved;
            }
        }
        return sReleaseChannel;
    }

    /**
     * 是否是内测包版本
     *
     * @return true => Debug
     */
    public static final boolean isDebug() {
        return DEBUG.equalsIgnoreCase(getReleaseChannel());
    }

    public static String getChannelFromApkSigningBlock() {
        // DEBUG is passed as the fallback, so an APK without a channel entry resolves to DEBUG and
        // isDebug returns true.
        return WalleChannelReader.getChannel(GlobalData.app(), DEBUG);
    }
}
