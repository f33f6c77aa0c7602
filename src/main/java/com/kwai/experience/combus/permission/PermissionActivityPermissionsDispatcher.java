/*
 * Gates six PermissionActivity actions behind Android runtime permissions and routes the system's
 * answer back to the activity. Each WithPermissionCheck method checks its permission group with
 * the PermissionsDispatcher library's PermissionUtils, which is not the same-named class in this
 * package. If every permission in the group is held, the action runs at once; otherwise the system
 * is asked, using a request code from 0 to 5. The reply arrives later in the activity's results
 * callback, which has to pass the code and grant results to onRequestPermissionsResult. That
 * method maps the code back to its group and calls the success, denied or never-ask handler.
 */
package com.kwai.experience.combus.permission;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * 为 {@link PermissionActivity} 检查运行时权限并分发权限请求结果。
 */
final class PermissionActivityPermissionsDispatcher {

    /**
     * Request codes 0 to 5 pair each permission array below with its handlers. They must stay
     * distinct, since onRequestPermissionsResult picks its branch by code alone.
     */
    private static final int REQUEST_ONREADPHONESTATESUCC = 0;

    private static final int REQUEST_ONRECORDAUDIOSUCC = 1;

    private static final int REQUEST_ONREQCAMERASUCC = 2;

    private static final int REQUEST_ONREQLOCATIONSUCC = 3;

    private static final int REQUEST_ONREQSTORAGEPERMISSIONSUCC = 4;

    private static final int REQUEST_REQCONTACTPERMISSION = 5;

    private static final String[] PERMISSION_ONREADPHONESTATESUCC = new String[]{"android.permission.READ_PHONE_STATE"};

    private static final String[] PERMISSION_ONRECORDAUDIOSUCC = new String[]{"android.permission.RECORD_AUDIO"};

    private static final String[] PERMISSION_ONREQCAMERASUCC = new String[]{"android.permission.CAMERA"};

    /**
     * Both location permissions are requested together, and the check and the result pass only
     * when every entry is granted, so holding coarse alone still triggers a request.
     */
    private static final String[] PERMISSION_ONREQLOCATIONSUCC = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private static final String[] PERMISSION_ONREQSTORAGEPERMISSIONSUCC = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * All three contact-related permissions must be held before reqContactPermission runs
     * directly.
     */
    private static final String[] PERMISSION_REQCONTACTPERMISSION = new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS"};

    /**
     * Only static members are used, so no instance is ever created.
     */
    private PermissionActivityPermissionsDispatcher() {
    }

    /**
     * Calls reqContactPermission synchronously when the whole group is held; otherwise it only
     * starts the system dialog, and the action runs later, from the code-5 branch, if every result
     * comes back granted.
     */
    static void reqContactPermissionWithPermissionCheck(PermissionActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQCONTACTPERMISSION)) {
            target.reqContactPermission();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQCONTACTPERMISSION, REQUEST_REQCONTACTPERMISSION);
        }
    }

    /**
     * Same check-or-request pattern for the location pair, answered under code 3.
     */
    static void onReqLocationSuccWithPermissionCheck(PermissionActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONREQLOCATIONSUCC)) {
            target.onReqLocationSucc();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ONREQLOCATIONSUCC, REQUEST_ONREQLOCATIONSUCC);
        }
    }

    /**
     * Same pattern for phone state, answered under code 0.
     */
    static void onReadPhoneStateSuccWithPermissionCheck(PermissionActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONREADPHONESTATESUCC)) {
            target.onReadPhoneStateSucc();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ONREADPHONESTATESUCC, REQUEST_ONREADPHONESTATESUCC);
        }
    }

    /**
     * Same pattern for audio recording, answered under code 1.
     */
    static void onRecordAudioSuccWithPermissionCheck(PermissionActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONRECORDAUDIOSUCC)) {
            target.onRecordAudioSucc();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ONRECORDAUDIOSUCC, REQUEST_ONRECORDAUDIOSUCC);
        }
    }

    /**
     * Same pattern for the camera, answered under code 2.
     */
    static void onReqCameraSuccWithPermissionCheck(PermissionActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONREQCAMERASUCC)) {
            target.onReqCameraSucc();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ONREQCAMERASUCC, REQUEST_ONREQCAMERASUCC);
        }
    }

    /**
     * Same pattern for the external storage pair, answered under code 4.
     */
    static void onReqStoragePermissionSuccWithPermissionCheck(PermissionActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONREQSTORAGEPERMISSIONSUCC)) {
            target.onReqStoragePermissionSucc();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ONREQSTORAGEPERMISSIONSUCC, REQUEST_ONREQSTORAGEPERMISSIONSUCC);
        }
    }

    /**
     * When every grant result is granted, the same action as the direct path runs. On refusal,
     * shouldShowRequestPermissionRationale separates two cases: it is false when the system will
     * no longer show the prompt, such as after the user chose not to be asked again, which gives
     * the NeverAsk handler, and true after a plain denial, which gives the Denied handler.
     * Example: camera refused with do-not-ask-again arrives as code 2, verification fails,
     * rationale is false, so onReqCameraNeverAsk runs.
     */
    static void onRequestPermissionsResult(PermissionActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ONREADPHONESTATESUCC:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onReadPhoneStateSucc();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONREADPHONESTATESUCC)) {
                        target.onReadPhoneStateNeverAsk();
                    }
                    else{
                        target.onReadPhoneStateDenied();
                    }
                }
                break;
            case REQUEST_ONRECORDAUDIOSUCC:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onRecordAudioSucc();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONRECORDAUDIOSUCC)) {
                        target.onRecordAudioNeverAsk();
                    }
                    else{
                        target.onRecordAudioDenied();
                    }
                }
                break;
            case REQUEST_ONREQCAMERASUCC:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onReqCameraSucc();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONREQCAMERASUCC)) {
                        target.onReqCameraNeverAsk();
                    }
                    else{
                        target.onReqCameraDenied();
                    }
                }
                break;
            case REQUEST_ONREQLOCATIONSUCC:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onReqLocationSucc();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONREQLOCATIONSUCC)) {
                        target.onReqLocationNeverAsk();
                    }
                    else{
                        target.onReqLocationDenied();
                    }
                }
                break;
            case REQUEST_ONREQSTORAGEPERMISSIONSUCC:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onReqStoragePermissionSucc();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONREQSTORAGEPERMISSIONSUCC)) {
                        target.onReqStoragePermissionNeverAsk();
                    }
                    else{
                        target.onReqStoragePermissionDenied();
                    }
                }
                break;
            // Unlike the other branches, a grant calls the requesting method itself, and the
            // refusal handlers use the Contact names.
            case REQUEST_REQCONTACTPERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.reqContactPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQCONTACTPERMISSION)) {
                        target.onContactNeverAsk();
                    }
                    else{
                        target.onContactDenied();
                    }
                }
                break;
            // Codes this dispatcher never issued are ignored, so the activity may forward every
            // result here.
            default:
                break;
        }
    }

}
