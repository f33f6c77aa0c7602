/*
 * Stand-in for the maker's security SDK (closed, not served): Initialize checks its arguments and
 * keeps the device id; the device fingerprint (egid) is a digest of the product name and that id,
 * the same for one device on every call.
 */
package com.kuaishou.android.security;

import android.content.Context;
import android.text.TextUtils;

import com.kuaishou.android.security.kfree.ISecurityDfpCallback;
import com.kuaishou.android.security.ku.KSException;
import com.kuaishou.android.security.ku.klog.KSecuritySdkILog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class KSecurity {

    public static final int ERROR_INVALID_PARAM = 1;

    private static volatile String sProductName;
    private static volatile String sDeviceId;

    public static void Initialize(Context context, String appKey, String secret, String productName,
                                  String deviceId, KSecuritySdkILog log) throws KSException {
        if (context == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secret)
                || TextUtils.isEmpty(productName) || TextUtils.isEmpty(deviceId)) {
            KSException error = new KSException(ERROR_INVALID_PARAM, "invalid init parameter");
            if (log != null) {
                log.onSeucrityError(error);
            }
            throw error;
        }
        sProductName = productName;
        sDeviceId = deviceId;
        if (log != null) {
            log.report("init", productName);
            log.onSecuriySuccess();
        }
    }

    public static void getEGidByCallback(String productName, ISecurityDfpCallback callback) {
        if (callback == null) {
            return;
        }
        if (sDeviceId == null || !TextUtils.equals(productName, sProductName)) {
            callback.onFailed(-1, "not initialized");
            return;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest((productName + ":" + sDeviceId).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("EG");
            for (int i = 0; i < 16; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            callback.onSuccess(sb.toString());
        } catch (Exception e) {
            callback.onFailed(-2, e.getMessage());
        }
    }
}
