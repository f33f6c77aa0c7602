/*
 * Checks the order of the permission requests LoginActivity makes through PermissionActivity.
 * Storage comes first and is asked again from a warning dialog after a denial. Phone state
 * follows, asked once, with a preference recording that it was asked so a later screen asks
 * nothing. Unlike the other login tests it uses CombusTestEnv.init, so no permission starts
 * granted.
 */
package com.kwai.experience.combus.login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.kwai.chat.components.utils.PreferenceUtils;
import com.kwai.experience.combus.CombusTestEnv;
import com.kwai.experience.combus.permission.PermissionActivity;
import com.kwai.experience.combus.permission.PermissionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginPermissionTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = CombusTestEnv.init();
        // Clears the asked-once flag so the phone-state request is made in this run.
        PreferenceUtils.removeDefaultPreference(mApp, PermissionUtils.PREF_KEY_REQUESTED_PHONE_STATE_PERMISSION);
    }

    /**
     * Each call takes one request off the activity's recorded queue. With none left the shadow
     * returns null, so the field access fails.
     */
    private static ShadowActivity.IntentForResult nextRequest(LoginActivity activity, int requestCode, String permission) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        assertEquals(PermissionActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(permission, request.intent.getStringExtra(PermissionActivity.EXTRA_PERMISSION_KEY));
        return request;
    }

    private static void answer(LoginActivity activity, ShadowActivity.IntentForResult request, int result) {
        // The activity result is always RESULT_OK; the grant or denial travels in the extra under
        // EXTRA_PERMISSION_KEY. Idling runs what the activity posts in response, such as the next
        // request or the warning.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(PermissionActivity.EXTRA_PERMISSION_KEY, result));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void storageFirstThenPhoneStateOnce() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult storage = nextRequest(activity, 8004, Manifest.permission.READ_EXTERNAL_STORAGE);

        // denied: a warning whose button asks again
        answer(activity, storage, PermissionActivity.RequestResultEnum.RESULT_DENIED);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        warning.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        storage = nextRequest(activity, 8004, Manifest.permission.READ_EXTERNAL_STORAGE);

        // granted: now the phone state, asked once whatever the answer
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The shadow was granted the permission just before, so a later check on the app agrees
        // with this answer.
        answer(activity, storage, PermissionActivity.RequestResultEnum.RESULT_GRANTED);
        ShadowActivity.IntentForResult phone = nextRequest(activity, 8001, Manifest.permission.READ_PHONE_STATE);
        answer(activity, phone, PermissionActivity.RequestResultEnum.RESULT_DENIED);
        // A denial still sets the flag.
        assertTrue(PreferenceUtils.getDefaultBoolean(mApp, PermissionUtils.PREF_KEY_REQUESTED_PHONE_STATE_PERMISSION, false));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Storage is granted and the phone-state flag is set, so a fresh screen starts no request
        // at all.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }
}
