/*
 * Supplies two device identifiers. The soft id comes from memory, then default preferences, and is
 * otherwise generated from the Android id and build serial and saved, so it survives restarts. The
 * other id is read from the "did" column of a content provider and, on API 25 and below, falls
 * back to the prefixed system Android id; it is cached only in memory. Both paths validate Android
 * ids against a pattern of exactly 16 hex digits.
 */
package com.kwai.experience.combus.base;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.utils.CloseUtils;
import com.kwai.chat.components.utils.PreferenceUtils;
import com.kwai.chat.components.utils.StringUtils;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

public class DeviceIdManager {

    /**
     * Null means not looked up yet; after the first lookup it holds that result, even an empty
     * one.
     */
    private static volatile String sKwaiShouDeviceId;

    private static volatile String sSoftDeviceId;

    public static String getSoftDeviceId() {
        // getValue returns "" for a missing key, so a new id is generated and saved only when
        // nothing is stored.
        if (TextUtils.isEmpty(sSoftDeviceId)) {
            sSoftDeviceId = getValue(PREF_KEY_SOFT_DID);
            if (TextUtils.isEmpty(sSoftDeviceId)) {
                sSoftDeviceId = generateSoftDeviceId();
                saveValue(PREF_KEY_SOFT_DID, sSoftDeviceId);
            }
        }
        return sSoftDeviceId;
    }

    // 优先读取快手客户端提供的设备id，读不到时回退到系统android id
    public static String getKwaiShowDeviceId() {
        if (sKwaiShouDeviceId == null) {
            String deviceId = null;
            try {
                Uri uri = Uri.parse("content://com.yxcorp.gifshow.authorization.authProvider/data");
                // Any exception from the query or the cursor is swallowed, leaving deviceId null
                // and falling through to the fallback.
                Cursor cursor = GlobalData.app().getContentResolver().query(uri, new String[]{"did"}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToNext()) {
                            // Only the first row is read.
                            deviceId = cursor.getString(cursor.getColumnIndex("did"));
                        }
                    } finally {
                        CloseUtils.closeQuietly(cursor);
                    }
                }
            } catch (Exception e) {
            }
            // N_MR1 is API 25; on newer versions there is no fallback, so a failed lookup leaves
            // this id empty.
            if (TextUtils.isEmpty(deviceId) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                String androidId = readSystemAndroidId();
                if (isLegalAndroidId(androidId, false)) {
                    // Example: Android id "0123456789abcdef" gives "ANDROID_0123456789abcdef".
                    deviceId = KWAI_PREFIX + androidId;
                }
            }
            sKwaiShouDeviceId = StringUtils.getStringNotNull(deviceId);
        }
        return sKwaiShouDeviceId;
    }

    public static String getDeviceDetailInfo() {
        StringBuilder stringBuilder = new StringBuilder(30);
        stringBuilder.append("soft_did=").append(getSoftDeviceId()).append("\n");
        return stringBuilder.toString();
    }

    private static final String PREF_KEY_SOFT_DID = "soft_did";

    private static final String KWAI_PREFIX = "ANDROID_";
    /**
     * %1$s is the Android id or random hex and %2$s is the serial or "NA".
     */
    private static final String SOFT_DID_FORMAT = "ANDROID_%1$s_%2$s";

    private static String getValue(String key) {
        return PreferenceUtils.getDefaultString(GlobalData.app(), key, "");
    }

    private static void saveValue(String key, String value) {
        PreferenceUtils.setDefaultString(GlobalData.app(), key, value);
    }

    /**
     * Rejected only when isLegalAndroidId gets true as its second argument.
     */
    private static final String INVALID_ANDROID_ID_1 = "9774d56d682e549c";
    private static final String INVALID_ANDROID_ID_2 = "4875c392e78a487f";
    private static final Pattern ANDROID_ID_PATTERN = Pattern.compile("^[0-9a-fA-F]{16}$");

    private static String generateSoftDeviceId() {
        String uniqueId = Build.SERIAL;
        // An empty serial becomes "NA", so the second part of the format is never empty.
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = "NA";
        }
        final String androidId = readSystemAndroidId();
        if (isLegalAndroidId(androidId, true)) {
            // Example: Android id "0123456789abcdef" with an empty serial gives
            // "ANDROID_0123456789abcdef_NA".
            return String.format(SOFT_DID_FORMAT, androidId, uniqueId);
        } else {
            try {
                // 随机部分落在 [0x1000000000000000, 0x7FFFFFFFFFFFFFFF) 区间内，保证是16位十六进制
                long randomPart = randomLong(0x6FFFFFFFFFFFFFFFL);
                // Example: randomPart 0 gives "1000000000000000", which is still 16 digits.
                return String.format(SOFT_DID_FORMAT, Long.toHexString(randomPart + 0x1000000000000000L), uniqueId);
            } catch (Throwable e) {
                // Used only if random generation throws: the first part becomes "NA" followed by
                // the current time in milliseconds as hex.
                return String.format(SOFT_DID_FORMAT, "NA" + Long.toHexString(System.currentTimeMillis()), uniqueId);
            }
        }
    }

    /**
     * Returns null when the setting cannot be read; any Throwable is swallowed.
     */
    private static String readSystemAndroidId() {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(GlobalData.app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
        }
        return androidId;
    }

    /**
     * With the ^ and $ anchors, find needs the whole string to be exactly 16 hex digits, so "abc"
     * or a 17-digit id fails; the two constant ids are compared ignoring case.
     */
    private static boolean isLegalAndroidId(String id, boolean excludeMeizuVivo) {
        if (excludeMeizuVivo) {
            return !TextUtils.isEmpty(id) && !INVALID_ANDROID_ID_1.equalsIgnoreCase(id)
                    && !INVALID_ANDROID_ID_2.equalsIgnoreCase(id)
                    && ANDROID_ID_PATTERN.matcher(id).find();
        } else {
            return !TextUtils.isEmpty(id) && ANDROID_ID_PATTERN.matcher(id).find();
        }
    }

    /**
     * bound must be positive for nextLong; that branch returns a value in [0, bound), while the
     * older branch scales nextDouble by bound - 1.
     */
    private static long randomLong(long bound) {
        long result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result = ThreadLocalRandom.current().nextLong(bound);
        } else {
            result = (long) (new Random().nextDouble() * (bound - 1));
        }

        return result;
    }
}
