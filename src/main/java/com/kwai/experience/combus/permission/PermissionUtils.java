/*
 * Answers whether the app holds a given permission and drives a fixed startup request order.
 * checkPermission branches on API level: from 23 on it asks the Context, except for a
 * device-specific contacts path that reads the AppOps mode, and below 23 it reports granted. The
 * single-permission helpers all route through checkPermission. showPermissionWarningDlg shows a
 * non-cancelable notice whose button calls requestNecessaryPermissions. That method launches
 * PermissionActivity for storage first, and asks for phone state only after storage is held and
 * the preference flag is still false.
 */
package com.kwai.experience.combus.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.commonview.mydialog.MyAlertDialog;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.DeviceUtils;
import com.kwai.chat.components.utils.PreferenceUtils;
import com.kwai.experience.combus.R;

public class PermissionUtils {

    private final static String TAG = "PermissionUtils";
    public final static String PREF_KEY_REQUESTED_PHONE_STATE_PERMISSION = "pref_key_asked_phone_state_permission";

    /**
     * 普通权限
     */
    public static boolean checkPermission(@NonNull Context context, String permission) {
        // Runtime permissions exist only from API 23, so only then can a permission be missing
        // after install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //    特殊处理小米读取联系人权限
            if (Manifest.permission.READ_CONTACTS.equals(permission) && DeviceUtils.isXiaoMiDevice()) {
                // On devices matched by DeviceUtils, READ_CONTACTS is judged by its AppOps mode
                // instead of checkSelfPermission.
                return checkContactPermissionForXiaoMiAbove_M(context);
            }
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return checkPermissionBelow_M(context, permission);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean checkContactPermissionForXiaoMiAbove_M(Context context) {
        // Without the AppOps service the answer is false, so the contacts permission is treated as
        // missing.
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager == null) {
            return false;
        }
        // Queries the read_contacts operation for this app's own uid and package name.
        int result = appOpsManager.checkOp("android:read_contacts", android.os.Process.myUid(), context.getPackageName());
        switch (result) {
            case AppOpsManager.MODE_ALLOWED:
                MyLog.d(TAG, "AppOpsManager.MODE_ALLOWED ：有权限");
                return true;
            case AppOpsManager.MODE_ERRORED:
                MyLog.d(TAG, "AppOpsManager.MODE_ERRORED：出错");
                return false;
            case AppOpsManager.MODE_DEFAULT:
                MyLog.d(TAG, "AppOpsManager.MODE_DEFAULT");
                return false;
            case AppOpsManager.MODE_IGNORED:
                MyLog.d(TAG, "AppOpsManager.MODE_IGNORED：被禁止");
                return false;
            // This mode, like any mode not listed, returns false; only MODE_ALLOWED counts as
            // granted.
            case 4:
                MyLog.d(TAG, "AppOpsManager.OTHER：权限需要询问");
                return false;
        }
        MyLog.w(TAG, "checkOp: Undefined!!");
        return false;
    }

    /**
     * Below API 23, permissions are granted at install time, so every permission reports as held.
     */
    private static boolean checkPermissionBelow_M(Context context, String permission) {
        return true;
    }

    /**
     * 通讯录权限
     */
    public static boolean checkContactPermission(@NonNull Context context) {
        return checkPermission(context, Manifest.permission.READ_CONTACTS);
    }

    /**
     * 读取手机状态
     */
    public static boolean checkPhoneStatePermission(@NonNull Context context) {
        return checkPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean checkRecordAudioPermission(@NonNull Context context) {
        return checkPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean checkCameraPermission(@NonNull Context context) {
        return checkPermission(context, Manifest.permission.CAMERA);
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked, although the dispatcher requests it together with
     * WRITE_EXTERNAL_STORAGE.
     */
    public static boolean checkStoragePermission(@NonNull Context context) {
        return checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Only fine location is checked; coarse alone reports false.
     */
    public static boolean checkLocationPermission(@NonNull Context context) {
        return checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean checkWifiPermission(@NonNull Context context) {
        return checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
    }

    public static void showPermissionWarningDlg(final Activity activity) {
        // The dialog cannot be cancelled, so only its button closes it, and that button always
        // re-runs requestNecessaryPermissions for the same activity. The message is formatted with
        // the app name.
        new MyAlertDialog.Builder(activity)
                .setTitle(GlobalData.app().getString(R.string.permission_friendly_hints))
                .setMessage(GlobalData.app().getString(R.string.permission_denied_alert_message, GlobalData.app().getString(R.string.app_name)))
                .setNeutralButton(R.string.permission_denied_alert_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestNecessaryPermissions(activity);
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * Asks for at most one permission per call. Example: storage missing starts PermissionActivity
     * for storage only. If storage is held, phone state is missing and the flag is false, it
     * starts the phone-state request. If storage is held and phone state is held or the flag is
     * true, it does nothing.
     */
    public static void requestNecessaryPermissions(Activity activity) {
        if (checkStoragePermission(GlobalData.app())) {
            // Phone state is asked for only while the preference flag is false; once the flag is
            // true this call never requests it again.
            if (!checkPhoneStatePermission(GlobalData.app()) && !PreferenceUtils.getDefaultBoolean(GlobalData.app(), PREF_KEY_REQUESTED_PHONE_STATE_PERMISSION, false)) {
                PermissionActivity.startActivity(activity, Manifest.permission.READ_PHONE_STATE, PermissionConst.REQUEST_CODE_PHONE_STATE_PERMISSION);
            }
        } else {
            PermissionActivity.startActivity(activity, Manifest.permission.READ_EXTERNAL_STORAGE, PermissionConst.REQUEST_CODE_STORAGE_PERMISSION);
        }
    }

}
