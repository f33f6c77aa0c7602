/*
 * Resolves the app's release channel once and caches it in a static field. The channel comes from
 * a META-INF file whose name carries the channel_ prefix. Any value other than DEFAULT (ignoring
 * case) wins and is saved to preferences. DEFAULT falls back to the saved preference, or DEBUG if
 * none is stored. isDebug compares the resolved channel with DEBUG.
 */
package com.kwai.chat.components.appbiz.release;

import android.text.TextUtils;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.chat.components.utils.PreferenceUtils;

@Deprecated
public class ReleaseChannelManager {
    public static final String CHANNEL_FILE_NAME_PREFIX = "channel_";
    private static final String KEY_RELEASE_CHANNEL = "pref_release_channel";
    private static final String DEBUG = "DEBUG";
    private static final String DEFAULT = "DEFAULT";

    /**
     * Empty means not yet resolved, so getReleaseChannel re-reads both sources on each call until
     * this holds a non-empty value.
     */
    private static String sReleaseChannel = "";
    public static String getReleaseChannel() {
        if (TextUtils.isEmpty(sReleaseChannel)) {
            String saved = PreferenceUtils.getDefaultString(GlobalData.app(), KEY_RELEASE_CHANNEL, DEBUG);
            String metaInF = getChannelFromMetaINF();
            if (!DEFAULT.equalsIgnoreCase(metaInF)) {
                sReleaseChannel = metaInF;
                // Writes only when the stored value differs, ignoring case, so repeated launches
                // with the same channel skip the preference write.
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

    private static String getChannelFromMetaINF() {
        String channel = AndroidUtils.getFileNameFromApkMetaInf(GlobalData.app(), CHANNEL_FILE_NAME_PREFIX);
        if (!TextUtils.isEmpty(channel)) {
            // Strips the prefix, so a file named channel_beta yields beta; when no such file is
            // found the result is DEBUG.
            return channel.replace(CHANNEL_FILE_NAME_PREFIX, "");
        } else {
            return DEBUG;
        }
    }
}
