/*
 * Exercises ScanActivity alone: a decoded text must finish it with RESULT_OK and the text under
 * RESULT_DATA, an empty decode must keep it scanning with a retry toast, and setup without the
 * camera permission must request it once and not again after a denial.
 */
package com.kwai.experience.toolkit.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.kwai.experience.liveshow.TestLiveShowApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestLiveShowApp.class)
public class ScanActivityTest {

    @Test
    public void decodedTextGoesBackToTheCaller() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        activity.onScanQRCodeSuccess("experience://internalpage/login");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The caller reads the decoded text back from this result intent, as MainActivity's scan
        // handling does.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("experience://internalpage/login", result.getStringExtra(ScanActivity.RESULT_DATA));
    }

    @Test
    public void emptyResultKeepsScanning() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // An empty decode counts as a failure: the activity stays open and shows the retry toast.
        activity.onScanQRCodeSuccess("");
        assertFalse(activity.isFinishing());
        assertEquals("扫描失败，请重新扫描", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutCameraPermissionItAsksForIt() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Robolectric grants no runtime permissions by default, so setup finds the camera missing
        // and requests it under REQUEST_CODE_CAMERA.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(ScanActivity.REQUEST_CODE_CAMERA, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
    }

    @Test
    public void aDeniedCameraIsNotAskedForAgain() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // After the denial is delivered, the last recorded request must be the same object,
        // meaning the activity made no new request.
        activity.onRequestPermissionsResult(ScanActivity.REQUEST_CODE_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
