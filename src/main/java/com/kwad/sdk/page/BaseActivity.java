/*
 * Lets an SDK page ask for runtime permissions and get one answer. checkPermissions collects the
 * permissions not yet granted and calls onGranted at once when none are missing; otherwise it
 * stores the callback and requests them, and onRequestPermissionsResult later delivers onGranted
 * or onDenied.
 */
package com.kwad.sdk.page;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's pages: asks for runtime permissions and reports the answer to a callback.
 */
public class BaseActivity extends Activity {
    /**
     * Fixed request code that marks a result as belonging to this class.
     */
    private static final int REQUEST_PERMISSIONS = 0x4b53;
    private PermissionCallback permissionCallback;

    protected void checkPermissions(PermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        // Before API 23 permissions are granted at install time, so none counts as missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        // A later call replaces a pending callback, and the replaced one then gets no answer.
        permissionCallback = callback;
        requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS || permissionCallback == null) {
            return;
        }
        PermissionCallback callback = permissionCallback;
        // Cleared before the call, so the callback fires only once and may start a new check.
        permissionCallback = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied();
                return;
            }
        }
        // An empty result, as when the request is interrupted, counts as denied.
        if (grantResults.length > 0) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
