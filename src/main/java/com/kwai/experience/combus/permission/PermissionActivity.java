/*
 * Activity started for result to request one runtime permission named by a string extra;
 * PermissionsDispatcher generated code does the check and the system prompt, and sends the outcome
 * to the annotated callbacks. processIntent picks the dispatcher method for the permission. Each
 * callback maps granted, denied or never-ask to a RequestResultEnum value, and finishWithResult
 * returns that value with the caller's optional Parcelable. For phone state and storage, never-ask
 * instead opens a blocking dialog that points to app settings, and onRestart rechecks the
 * permission when the user comes back.
 */
package com.kwai.experience.combus.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.kwai.chat.components.appbiz.statusbar.StatusBarManager;
import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.commonview.mydialog.MyAlertDialog;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.PreferenceUtils;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.ui.BaseActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * This annotation makes PermissionsDispatcher generate PermissionActivityPermissionsDispatcher,
 * whose WithPermissionCheck and onRequestPermissionsResult methods call the annotated methods
 * below, so those methods must not be private.
 */
@RuntimePermissions
public class PermissionActivity extends BaseActivity {

    private static final String TAG = PermissionActivity.class.getSimpleName();
    /**
     * The same key is used both ways: the launch intent carries the permission name as a String,
     * and the result intent carries the RequestResultEnum int.
     */
    public static final String EXTRA_PERMISSION_KEY = "extra_permission_key";
    /**
     * Optional Parcelable given by the caller and handed back in the result; it is null if none
     * was given.
     */
    public static final String EXTRA_DATA_KEY = "extra_data_key";

    /**
     * 请求操作结果枚举
     */
    public final static class RequestResultEnum {
        /**
         * Result values placed in the returned intent; the activity result code itself is
         * RESULT_OK for all three.
         */
        public static final int RESULT_GRANTED = 0;
        public static final int RESULT_DENIED = 1;
        public static final int RESULT_NEVER_ASK = 2;
        /**
         * Source-only int definition, so lint flags values outside 0 to 2 wherever RR is expected.
         */
        @IntRange(from = RESULT_GRANTED, to = RESULT_NEVER_ASK)
        @Retention(RetentionPolicy.SOURCE)
        public @interface RR {

        }
    }

    /**
     * Never-ask dialog, kept so onRestart can tell whether it is showing and dismiss it.
     */
    private MyAlertDialog mDialog;
    private Parcelable mExtraData;
    /**
     * Permission string from the launch intent; onRestart also reads it to decide whether to
     * recheck.
     */
    private String mReqPermission;

    public PermissionActivity() {
    }

    /**
     * The request is sent before the status bar is styled; processIntent may already have called
     * finish, which does not stop the lines after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processIntent(getIntent());
        StatusBarManager.setTranslucentStatusOnEnable(this);
        StatusBarManager.setStatusBarDarkMode(this, true);
    }

    private void processIntent(Intent intent) {
        // Without the permission extra there is nothing to request, so the caller gets
        // RESULT_CANCELED with no data.
        if(null == intent || !intent.hasExtra(EXTRA_PERMISSION_KEY)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        mReqPermission = intent.getStringExtra(EXTRA_PERMISSION_KEY);
        // read before the check, an already granted permission finishes right away
        mExtraData = intent.getParcelableExtra(EXTRA_DATA_KEY);
        // Several permissions share one dispatcher method. For example, WRITE_CONTACTS runs the
        // contact check, which requests all three contact permissions together, so a grant means
        // all are held. Any string not listed goes to default, which requests nothing and leaves
        // the activity open with no result set.
        switch (mReqPermission) {
            case Manifest.permission.READ_CONTACTS:
                PermissionActivityPermissionsDispatcher.reqContactPermissionWithPermissionCheck(this);
                break;
            case Manifest.permission.WRITE_CONTACTS:
                PermissionActivityPermissionsDispatcher.reqContactPermissionWithPermissionCheck(this);
                break;
            case Manifest.permission.GET_ACCOUNTS:
                PermissionActivityPermissionsDispatcher.reqContactPermissionWithPermissionCheck(this);
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                PermissionActivityPermissionsDispatcher.onReqLocationSuccWithPermissionCheck(this);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                PermissionActivityPermissionsDispatcher.onReqLocationSuccWithPermissionCheck(this);
                break;
            case Manifest.permission.READ_PHONE_STATE:
                // Records in the default preferences, on a background task, that the phone state
                // permission has been asked for, before the request is made.
                AsyncTaskManager.exeShortTimeConsumingTask(() ->
                        PreferenceUtils.setDefaultBoolean(GlobalData.app(), PermissionUtils.PREF_KEY_REQUESTED_PHONE_STATE_PERMISSION, true));
                PermissionActivityPermissionsDispatcher.onReadPhoneStateSuccWithPermissionCheck(this);
                break;
            case Manifest.permission.RECORD_AUDIO:
                PermissionActivityPermissionsDispatcher.onRecordAudioSuccWithPermissionCheck(this);
                break;
            case Manifest.permission.CAMERA:
                PermissionActivityPermissionsDispatcher.onReqCameraSuccWithPermissionCheck(this);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            PermissionActivityPermissionsDispatcher.onReqStoragePermissionSuccWithPermissionCheck(this);
                break;
            default:
                break;
        }
    }

    /**
     * Reached when every listed contact permission is already held or has just been granted.
     */
    @NeedsPermission({Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS})
    void reqContactPermission() {
        MyLog.d(TAG, "reqContactPermission");
        finishWithResult(RequestResultEnum.RESULT_GRANTED);
    }

    @OnPermissionDenied({Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS})
    void onContactDenied() {
        MyLog.d(TAG, "onContactDenied");
        finishWithResult(RequestResultEnum.RESULT_DENIED);
    }

    /**
     * Rechecks through PermissionUtils before reporting never-ask, and reports granted if that
     * check passes.
     */
    @OnNeverAskAgain({Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS})
    void onContactNeverAsk() {
        if(PermissionUtils.checkContactPermission(this)) {
            MyLog.d(TAG, "reqContactPermission -- by never ask callback");
            finishWithResult(RequestResultEnum.RESULT_GRANTED);
        } else {
            MyLog.d(TAG, "onContactNeverAsk");
            finishWithResult(RequestResultEnum.RESULT_NEVER_ASK);
        }
    }

    /**
     * Both location permissions are requested together, so a grant means fine and coarse are both
     * held.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION})
    void onReqLocationSucc() {
        MyLog.d(TAG, "onReqLocationSucc");
        finishWithResult(RequestResultEnum.RESULT_GRANTED);
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION})
    void onReqLocationDenied() {
        MyLog.d(TAG, "onReqLocationDenied");
        finishWithResult(RequestResultEnum.RESULT_DENIED);
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION})
    void onReqLocationNeverAsk() {
        MyLog.d(TAG, "onReqLocationNeverAsk");
        finishWithResult(RequestResultEnum.RESULT_NEVER_ASK);
    }

    @NeedsPermission(Manifest.permission.READ_PHONE_STATE)
    void onReadPhoneStateSucc() {
        MyLog.d(TAG, "onReadPhoneStateSucc");
        finishWithResult(RequestResultEnum.RESULT_GRANTED);
    }

    @OnPermissionDenied(Manifest.permission.READ_PHONE_STATE)
    void onReadPhoneStateDenied() {
        MyLog.d(TAG, "onReadPhoneStateDenied");
        finishWithResult(RequestResultEnum.RESULT_DENIED);
    }

    /**
     * Unlike most groups, never-ask here does not finish the activity. It leaves the activity open
     * behind a non-cancelable dialog that sends the user to app settings, and onRestart decides
     * the result after the user returns.
     */
    @OnNeverAskAgain(Manifest.permission.READ_PHONE_STATE)
    void onReadPhoneStateNeverAsk() {
        MyLog.d(TAG, "onReadPhoneStateNeverAsk");
        showPermissionNeverAskDlg();
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void onRecordAudioSucc() {
        MyLog.d(TAG, "onRecordAudioSucc");
        finishWithResult(RequestResultEnum.RESULT_GRANTED);
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    void onRecordAudioDenied() {
        MyLog.d(TAG, "onRecordAudioDenied");
        finishWithResult(RequestResultEnum.RESULT_DENIED);
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    void onRecordAudioNeverAsk() {
        MyLog.d(TAG, "onRecordAudioNeverAsk");
        finishWithResult(RequestResultEnum.RESULT_NEVER_ASK);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void onReqCameraSucc() {
        MyLog.d(TAG, "onReqCameraSucc");
        finishWithResult(RequestResultEnum.RESULT_GRANTED);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onReqCameraDenied() {
        MyLog.d(TAG, "onReqCameraDenied");
        finishWithResult(RequestResultEnum.RESULT_DENIED);
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onReqCameraNeverAsk() {
        MyLog.d(TAG, "onReqCameraNeverAsk");
        finishWithResult(RequestResultEnum.RESULT_NEVER_ASK);
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onReqStoragePermissionSucc() {
        MyLog.d(TAG, "onReqStoragePermissionSucc");
        finishWithResult(RequestResultEnum.RESULT_GRANTED);
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onReqStoragePermissionDenied() {
        MyLog.d(TAG, "onReqStoragePermissionDenied");
        finishWithResult(RequestResultEnum.RESULT_DENIED);
    }

    /**
     * Same dialog flow as for phone state, with onRestart rechecking storage access.
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onReqStoragePermissionNeverAsk() {
        MyLog.d(TAG, "onReqStoragePermissionNeverAsk");
        showPermissionNeverAskDlg();
    }

    /**
     * Always sets RESULT_OK, so callers must read the int under EXTRA_PERMISSION_KEY to learn the
     * outcome; EXTRA_DATA_KEY carries mExtraData, which is null when the caller passed no data.
     */
    private void finishWithResult(@RequestResultEnum.RR int result) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PERMISSION_KEY, result);
        intent.putExtra(EXTRA_DATA_KEY, mExtraData);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Hands the system's answer to the generated dispatcher, which matches requestCode to the
     * pending request and calls the granted, denied or never-ask method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        PermissionActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Non-cancelable, so back does not dismiss it; the neutral button opens this app's details
     * page in system settings. Each call replaces mDialog with a new dialog.
     */
    private void showPermissionNeverAskDlg() {
        mDialog = new MyAlertDialog.Builder(this)
                .setTitle(getString(R.string.permission_friendly_hints))
                .setMessage(getString(R.string.permission_never_ask_alert_message, getString(R.string.app_name)))
                .setNeutralButton(R.string.permission_never_ask_alert_quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" scheme URI holding this app's package name, the form
                        // ACTION_APPLICATION_DETAILS_SETTINGS reads to pick the app.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).setCancelable(false).create();
        mDialog.show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs on returning, for example from settings. Only these permissions are rechecked.
        // If granted, the dialog is dismissed and the activity finishes with RESULT_GRANTED.
        // Otherwise the dialog is shown again unless it is already visible.
        if(Manifest.permission.READ_PHONE_STATE.equals(mReqPermission)
                || Manifest.permission.READ_EXTERNAL_STORAGE.equals(mReqPermission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(mReqPermission)) {
            if(PermissionUtils.checkPermission(this, mReqPermission)) {
                if(null != mDialog && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                finishWithResult(RequestResultEnum.RESULT_GRANTED);
            } else {
                if(null == mDialog || !mDialog.isShowing()) {
                    showPermissionNeverAskDlg();
                }
            }
        }
    }

    /**
     * Starts the request with no extra data, so EXTRA_DATA_KEY in the result is null; the caller's
     * onActivityResult gets requestCode back.
     */
    public static void startActivity(Activity activity, @NonNull String permission, int requestCode) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSION_KEY, permission);
        activity.startActivityForResult(intent, requestCode);
    }
    /**
     * Same as above, but data is stored in the launch intent and returned as it is in the result
     * intent.
     */
    public static void startActivity(Activity activity, @NonNull String permission, int requestCode, Parcelable data) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSION_KEY, permission);
        intent.putExtra(EXTRA_DATA_KEY, data);
        activity.startActivityForResult(intent, requestCode);
    }
}
