package com.kuaishou.android.security.kfree;

/**
 * Stand-in (maker's security SDK): receives the device fingerprint.
 */
public interface ISecurityDfpCallback {
    void onSuccess(String dfp);

    void onFailed(int code, String msg);
}
