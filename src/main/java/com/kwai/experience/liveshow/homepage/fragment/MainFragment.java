/*
 * Runs the home screen: a start button that enters the game, a settings icon (tap opens settings,
 * long press asks for the camera), a red dot and a survey prompt. It registers with the event bus
 * in onCreate and unregisters in onDestroy, so kick-off events reach onEvent only between those
 * two calls. Permission requests go through PermissionActivity, and their outcomes come back to
 * onActivityResult, keyed by request code. A granted camera permission starts the scanner, whose
 * scanned link is routed from the same method. The red dot follows the SurveyPreference flag and
 * is refreshed on each resume and when the survey view reports a postponement.
 */
package com.kwai.experience.liveshow.homepage.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.kwai.chat.components.clogic.async.AsyncTaskManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.components.commonview.baseview.BaseImageView;
import com.kwai.chat.components.commonview.mydialog.MyAlertDialog;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.router.MyRouter;
import com.kwai.chat.components.utils.PreferenceUtils;
import com.kwai.experience.combus.AppVisibleInitManager;
import com.kwai.experience.combus.advertisement.MyAdsManager;
import com.kwai.experience.combus.event.FinishActivityEvent;
import com.kwai.experience.combus.event.KickOffEvent;
import com.kwai.experience.combus.logoff.LogoffManager;
import com.kwai.experience.combus.permission.PermissionActivity;
import com.kwai.experience.combus.permission.PermissionConst;
import com.kwai.experience.combus.permission.PermissionUtils;
import com.kwai.experience.combus.statistic.StatisticUtils;
import com.kwai.experience.combus.ui.BaseFragment;
import com.kwai.experience.combus.utils.BizUtils;
import com.kwai.experience.game.GameCompactManager;
import com.kwai.experience.game.preference.GamePreference;
import com.kwai.experience.liveshow.R;
import com.kwai.experience.liveshow.homepage.activity.SettingActivity;
import com.kwai.experience.liveshow.homepage.preference.SurveyPreference;
import com.kwai.experience.liveshow.homepage.statistics.StatisticsKey;
import com.kwai.experience.liveshow.homepage.view.SurveyTipView;
import com.kwai.experience.liveshow.launch.MainActivity;
import com.kwai.experience.liveshow.utils.ImeiUploadHelper;
import com.kwai.experience.toolkit.qrcode.ScanActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "MainFragment";

    /**
     * Per-instance guard so the window cleanup in onResume runs on the first resume only, not on
     * every return to this screen.
     */
    protected boolean mHasCleared = false;

    /**
     * Set as soon as the phone-state request is launched, so the prompt is shown once per install
     * whatever the user answers.
     */
    private static final String PREF_HAS_REQUESTED_PHONE_STATE_PERMISSION = "pref_has_request_phone_state_permission";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusProxy.register(this);
        MyAdsManager.getInstance().initKwaiAd(getActivity());
    }

    @Override
    public View createLayoutView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The returned instance is not kept here.
        AppVisibleInitManager.getInstance();

        updateRed();

        // Clears the fullscreen flag a second time, in addition to initViews, then drops the decor
        // view background after the delay.
        if (!mHasCleared) {
            mHasCleared = true;
            getBaseFragmentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // 1秒后清除窗口背景
            postDelayedInUIHandler(new Runnable() {
                @Override
                public void run() {
                    getBaseFragmentActivity().getWindow().getDecorView().setBackground(null);
                }
            }, 1000);
        }
    }

    @Override
    public void initViews() {
        // Leaves fullscreen as soon as the views are built; onResume repeats this once.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mSettingIv = $(R.id.setting_iv);
        mSettingIv.setOnClickListener(this);
        // A long press opens the QR scanner once the camera permission is there (its result below).
        mSettingIv.setOnLongClickListener(v -> {
            PermissionActivity.startActivity(getBaseFragmentActivity(), Manifest.permission.CAMERA,
                    PermissionConst.REQUEST_CODE_CAMERA_PERMISSION);
            return true;
        });

        mRedIv = $(R.id.red_iv);

        mStartBtn = $(R.id.start_btn);
        mStartBtn.setOnClickListener(this);

        mSurveyView = $(R.id.survey_view);
        mSurveyView.setOuterListener(new SurveyTipView.OuterListener() {
            @Override
            public void notifyRed() {
                updateRed();
            }
        });

        // The survey prompt appears at most once: it needs a five-minute game check to pass, and
        // setShown is written at the moment of display, so it will not show again even if the user
        // ignores it.
        if (!SurveyPreference.hasShown()) {
            if (GamePreference.moreThan5Minutes()) {
                mSurveyView.setVisibility(View.VISIBLE);
                StatisticUtils.onEvent(StatisticsKey.SURVEY_ALERT_SHOW);
                SurveyPreference.setShown();
            }
        }

        // 第一次进入，申请权限
        if (!PreferenceUtils.getDefaultBoolean(getBaseFragmentActivity(), PREF_HAS_REQUESTED_PHONE_STATE_PERMISSION, false)) {
            // The result comes back to onActivityResult with REQUEST_CODE_PHONE_STATE_PERMISSION.
            PermissionActivity.startActivity(getBaseFragmentActivity(), Manifest.permission.READ_PHONE_STATE,
                    PermissionConst.REQUEST_CODE_PHONE_STATE_PERMISSION);
            // Written right after launching the request rather than in onActivityResult, so a
            // denied or interrupted request is not repeated on the next launch.
            PreferenceUtils.setDefaultBoolean(getBaseFragmentActivity(), PREF_HAS_REQUESTED_PHONE_STATE_PERMISSION, true);
        }

        GameCompactManager.checkWebglOnly(getActivity());



    }

    /**
     * Called from onResume and from the survey view's listener, so the dot follows the stored flag
     * after the prompt is postponed.
     */
    private void updateRed() {
        if (SurveyPreference.hasRed()) {
            mRedIv.setVisibility(View.VISIBLE);
        } else {
            mRedIv.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackKeyPressed() {

        try {
            // Sends the whole task to the background instead of finishing the activity, so back on
            // the home screen keeps the app alive.
            getBaseFragmentActivity().moveTaskToBack(true);
        } catch (Throwable throwable) {
            MyLog.e(TAG + throwable.getMessage());
        }
        // Back counts as handled even if moving the task failed, so the default back behaviour
        // never runs here.
        return true;
    }

    public void processJumpUri(Uri uri) {

    }

    public void onNewIntent(Intent intent) {

    }

    private BaseImageView mSettingIv;
    private BaseImageView mRedIv;

    private BaseImageView mStartBtn;
    private SurveyTipView mSurveyView;

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.start_btn) {
            // The start button hands off to the game manager, which does its own checks before
            // entering.
            GameCompactManager.enterGameOnCheck(getActivity(), null);

        } else if (viewId == R.id.setting_iv) {
            SettingActivity.startActivity(getActivity());

        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown so no event reaches a fragment that is being
        // destroyed.
        EventBusProxy.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result other than RESULT_OK is ignored. -2 stays the value when data is null or
        // has no EXTRA_PERMISSION_KEY.
        if (resultCode == Activity.RESULT_OK) {
            int permissionResult = -2;
            // For the camera: 0 opens the QR scanner, 1 shows a dialog, and any other value,
            // including -2, shows a toast.
            if (PermissionConst.REQUEST_CODE_CAMERA_PERMISSION == requestCode) {
                if (null != data) {
                    permissionResult = data.getIntExtra(PermissionActivity.EXTRA_PERMISSION_KEY, -2);
                }
                if (permissionResult == PermissionActivity.RequestResultEnum.RESULT_GRANTED) {
                    if (MyLog.enableDebugLog()) {
                        MyLog.d(TAG, "PhoneState Permission Granted");
                    }
                    ScanActivity.startActivityForResult(getActivity());
                } else if (permissionResult == PermissionActivity.RequestResultEnum.RESULT_DENIED) {
                    new MyAlertDialog.Builder(getActivity())
                            .setTitle(GlobalData.app().getString(R.string.permission_friendly_hints))
                            .setMessage(GlobalData.app().getString(R.string.permission_denied_alert_message,
                                    GlobalData.app().getString(R.string.app_name)))
                            .setNeutralButton(R.string.permission_denied_alert_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // After the hint is dismissed, the permission check
                                            // runs again on the activity.
                                            PermissionUtils.checkCameraPermission(getActivity());
                                        }
                                    })
                            .setCancelable(false)
                            .create()
                            .show();
                } else {
                    BizUtils.showToastShort(R.string.permission_camera_never_ack);
                }

            } else if (PermissionConst.REQUEST_CODE_PHONE_STATE_PERMISSION == requestCode) {
                if (null != data) {
                    permissionResult = data.getIntExtra(PermissionActivity.EXTRA_PERMISSION_KEY, -2);
                }
                if (permissionResult == PermissionActivity.RequestResultEnum.RESULT_GRANTED) {
                    // The upload runs as a short background task, off the UI thread that delivers
                    // this result.
                    AsyncTaskManager.exeShortTimeConsumingTask(new Runnable() {
                        @Override
                        public void run() {
                            ImeiUploadHelper.reportImei();

                        }
                    });
                }

            } else if (ScanActivity.REQUEST_CODE_SCAN == requestCode && null != data) {
                // The scanned text is a link into the app, handed to the router.
                MyRouter.startUri(getActivity(), data.getStringExtra(ScanActivity.RESULT_DATA));
            }
        }
    }

    // 收到被踢下线的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KickOffEvent event) {
        // Runs on the main thread, as the subscription asks, so building and showing the dialog
        // here is allowed.
        MyLog.w(TAG, "onEvent kickoff event=" + event);
        if (event == null) {
            MyLog.w(TAG, "kickoff event is null");
            return;
        }
        // The event is removed from the sticky store so a later registration does not receive the
        // same kick-off again.
        EventBusProxy.removeSticky(event);

        // Finishes the other activities in scope, sparing only the one tagged with
        // MainActivity.TAG, which hosts the dialog below.
        EventBusProxy.post(new FinishActivityEvent(FinishActivityEvent.SCOPE_ALL_EXCLUDED_FINISH_TAG, MainActivity.TAG));

        // The dialog cannot be cancelled, so the only way out is the button, which runs the
        // log-off.
        new MyAlertDialog.Builder(getBaseFragmentActivity())
                .setCancelable(false)
                .setTitle(event.getReason())
                .setPositiveButton(getString(R.string.known), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogoffManager.kickoff(getBaseFragmentActivity());
                    }
                })
                .create()
                .show();
    }

}
