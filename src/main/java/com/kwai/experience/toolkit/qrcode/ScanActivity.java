/*
 * QR-code scanner screen started for a result with REQUEST_CODE_SCAN. It returns the decoded text
 * under RESULT_DATA with RESULT_OK, then finishes. The camera and spotting start on the first
 * resume and stop when the screen is destroyed. A camera-open error requests the camera
 * permission, and a grant restarts the camera and spotting.
 */
package com.kwai.experience.toolkit.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.kwai.chat.components.appbiz.ScreenCompat;
import com.kwai.chat.components.appbiz.statusbar.StatusBarManager;
import com.kwai.chat.components.utils.DisplayUtils;
import com.kwai.experience.combus.ui.BaseActivity;
import com.kwai.experience.combus.utils.BizUtils;
import com.kwai.experience.toolkit.R;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate {

    public static final String              RESULT_DATA         = "result_data";
    private static final String             TAG                 = ScanActivity.class.getSimpleName();
    public static final int                 REQUEST_CODE_SCAN   = 998;

    public static final int                 REQUEST_CODE_CAMERA = 999;
    private QRCodeView                      mScanView;
    /**
     * Set on the first resume and never cleared, so later resumes do not start the camera again.
     */
    private boolean mIsStartCamera = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        StatusBarManager.setTranslucentStatusOnEnable(this);
        StatusBarManager.setStatusBarDarkMode(this, false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mScanView = findViewById(R.id.scan_view);
        // Offsets the scan box to center a 200 dp region vertically. For example, a 1920 px screen
        // with a 200 dp value of 600 px gives (1920 - 600) >> 1 = 660.
        mScanView.getScanBoxView().setTopOffset((ScreenCompat.getScreenHeight() - DisplayUtils.dip2px(this, 200)) >> 1);
        mScanView.setDelegate(this);
        mScanView.showScanRect();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsStartCamera) {
            mIsStartCamera = true;
            mScanView.startCamera();
            mScanView.startSpot();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera is stopped before the scan view is destroyed.
        mScanView.stopCamera();
        mScanView.onDestroy();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Vibrates for 100 ms.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.e(TAG, "result:" + result);
        // The vibration happens for empty results too, before the result is checked.
        vibrate();
        // An empty result shows a toast and restarts spotting, so scanning continues. A non-empty
        // result stops spotting and returns the text.
        if (!TextUtils.isEmpty(result)) {
            mScanView.stopSpot();
            Intent intent = new Intent();
            intent.putExtra(RESULT_DATA, result);
            this.setResult(RESULT_OK, intent);
            finish();
        } else {
            BizUtils.showToastShort("扫描失败，请重新扫描");
            mScanView.startSpot();
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "无相机权限,打开相机出错");
        // The outcome arrives in onRequestPermissionsResult under REQUEST_CODE_CAMERA.
        ActivityCompat.requestPermissions(this,
                new String[] { Manifest.permission.CAMERA },
                REQUEST_CODE_CAMERA
        );

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The camera and spotting restart for this request code only once the camera is granted.
        if (requestCode == REQUEST_CODE_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mScanView.startCamera();
            mScanView.startSpot();
        }
    }

    /**
     * The caller receives the scanned text in onActivityResult under REQUEST_CODE_SCAN, read with
     * the RESULT_DATA key.
     */
    public static void startActivityForResult(Activity activity) {
        Intent intent = new Intent(activity, ScanActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

}
