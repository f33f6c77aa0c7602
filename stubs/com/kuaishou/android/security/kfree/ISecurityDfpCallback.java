/*
 * Stand-in (maker's security SDK): receives the device fingerprint.
 */
package com.kuaishou.android.security.kfree;

public interface ISecurityDfpCallback {
    void onSuccess(String dfp);

    void onFailed(int code, String msg);
}
