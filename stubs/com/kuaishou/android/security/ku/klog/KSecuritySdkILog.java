/*
 * Stand-in (maker's security SDK): the SDK's log callbacks (names as the app overrides them).
 */
package com.kuaishou.android.security.ku.klog;

import com.kuaishou.android.security.ku.KSException;

public interface KSecuritySdkILog {
    void onSeucrityError(KSException error);

    void onSecuriySuccess();

    void report(String id, String message);
}
