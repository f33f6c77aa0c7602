/*
 * Drives PermissionActivity through the results it returns to its caller: granted, denied,
 * never-ask-again and cancelled. The ask helper starts the activity with a permission and a bundle
 * extra; answer plays the system dialog by calling onRequestPermissionsResult itself; result
 * checks that the activity finished with RESULT_OK and returned the caller's bundle, then reads
 * the reported value. For phone state and external storage, a never-ask-again answer instead opens
 * a settings dialog and keeps the activity open until a later resume finds the permission granted.
 */
package com.kwai.experience.combus.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.kwai.chat.components.utils.PreferenceUtils;
import com.kwai.experience.combus.CombusTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private Application mApp;

    @Before
    public void setUp() {
        // CombusTestEnv.init hands back the Application that these tests start activities from.
        mApp = CombusTestEnv.init();
    }

    /**
     * The bundle holding "k" = "v" is passed in so that result can check it comes back unchanged;
     * setup runs the activity up to resumed, which is when it checks or requests the permission.
     */
    private ActivityController<PermissionActivity> ask(String permission) {
        Bundle data = new Bundle();
        data.putString("k", "v");
        Intent intent = new Intent(mApp, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_PERMISSION_KEY, permission)
                .putExtra(PermissionActivity.EXTRA_DATA_KEY, data);
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup();
    }

    /** The system dialog answers for the permissions asked last. */
    private static void answer(PermissionActivity activity, int result, boolean askAgain) {
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = result;
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[i], askAgain);
        }
        activity.onRequestPermissionsResult(requestCode, permissions, results);
    }

    /**
     * Returns the reported RequestResultEnum value, or -1 if the result intent has none.
     */
    private static int result(PermissionActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("the caller's data comes back", "v", ((Bundle) data.getParcelableExtra(PermissionActivity.EXTRA_DATA_KEY)).getString("k"));
        return data.getIntExtra(PermissionActivity.EXTRA_PERMISSION_KEY, -1);
    }

    @Test
    public void reportsGrantedDeniedAndNeverAskAgain() {
        // The permission is already held, so the activity finishes with RESULT_GRANTED without
        // requesting anything.
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("held already", PermissionActivity.RequestResultEnum.RESULT_GRANTED, result(ask(Manifest.permission.RECORD_AUDIO).get()));

        PermissionActivity camera = ask(Manifest.permission.CAMERA).get();
        // Not finishing means the activity is waiting for the system dialog's answer.
        assertFalse(camera.isFinishing());
        answer(camera, GRANTED, true);
        assertEquals(PermissionActivity.RequestResultEnum.RESULT_GRANTED, result(camera));

        PermissionActivity location = ask(Manifest.permission.ACCESS_COARSE_LOCATION).get();
        // Asking for coarse location produces a request for two permissions, and answer fills in a
        // result for each.
        assertEquals(2, shadowOf(location).getLastRequestedPermission().requestedPermissions.length);
        answer(location, DENIED, true);
        assertEquals(PermissionActivity.RequestResultEnum.RESULT_DENIED, result(location));

        PermissionActivity contacts = ask(Manifest.permission.GET_ACCOUNTS).get();
        // A denial with no rationale to show is reported as RESULT_NEVER_ASK.
        answer(contacts, DENIED, false);
        assertEquals(PermissionActivity.RequestResultEnum.RESULT_NEVER_ASK, result(contacts));
    }

    @Test
    public void neverAskAgainForPhoneStateWaitsForTheSettings() {
        ActivityController<PermissionActivity> controller = ask(Manifest.permission.READ_PHONE_STATE);
        PermissionActivity activity = controller.get();
        // Lets any work posted to the main looper during setup run before the dialog's answer
        // arrives.
        ShadowLooper.idleMainLooper();
        answer(activity, DENIED, false);
        // For phone state, never-ask-again does not finish the activity; it shows a dialog
        // pointing to the settings instead.
        assertFalse(activity.isFinishing());
        assertTrue("the settings dialog", ShadowDialog.getLatestDialog().isShowing());

        // back from the settings without the permission: still waiting
        controller.pause().stop().restart().start().resume();
        assertFalse(activity.isFinishing());

        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission now held, the next resume reports RESULT_GRANTED and dismisses the
        // settings dialog.
        controller.pause().stop().restart().start().resume();
        assertEquals(PermissionActivity.RequestResultEnum.RESULT_GRANTED, result(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The preference records that the phone state permission has been asked for once.
        assertTrue("asked once", PreferenceUtils.getDefaultBoolean(mApp, PermissionUtils.PREF_KEY_REQUESTED_PHONE_STATE_PERMISSION, false));
    }

    @Test
    public void neverAskAgainForWritingStorageWaitsForTheSettings() {
        ActivityController<PermissionActivity> controller = ask(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionActivity activity = controller.get();
        answer(activity, DENIED, false);
        assertTrue("the settings dialog", ShadowDialog.getLatestDialog().isShowing());

        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().stop().restart().start().resume();
        assertEquals(PermissionActivity.RequestResultEnum.RESULT_GRANTED, result(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAPermissionTheScreenIsCancelled() {
        // With no permission extra, the activity finishes at once with RESULT_CANCELED and no
        // result intent.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
