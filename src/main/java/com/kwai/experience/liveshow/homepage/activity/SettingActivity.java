/*
 * Shows the settings screen. Two buttons copy a QQ group or service number to the clipboard and
 * show a tip; three others open the feedback, survey and agreement pages in a web view. A label
 * shows the app version. The survey's red dot follows SurveyPreference and is cleared when the
 * survey opens. Three quick title-bar taps open XActivity, counted in clickTitleBar from the last
 * tap time and a tap counter kept as fields.
 */
package com.kwai.experience.liveshow.homepage.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.chat.components.appbiz.ScreenCompat;
import com.kwai.chat.components.appbiz.click.AvoidFastDoubleClickViewOnClickListener;
import com.kwai.chat.components.appbiz.statusbar.StatusBarManager;
import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.experience.combus.statistic.StatisticUtils;
import com.kwai.experience.combus.ui.BaseFragmentActivity;
import com.kwai.experience.combus.ui.titlebar.TitleBarStyleC;
import com.kwai.experience.combus.webview.MyWebViewActivity;
import com.kwai.experience.combus.webview.jsbridge.JSBridgeConst;
import com.kwai.experience.liveshow.R;
import com.kwai.experience.liveshow.homepage.preference.SurveyPreference;
import com.kwai.experience.liveshow.homepage.statistics.StatisticsKey;
import com.kwai.experience.liveshow.homepage.view.QQTipView;

/**
 * 设置页
 */
public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TitleBarStyleC mTitleBar;
    private QQTipView mQQTipView;
    private TextView mSurveyBtn;
    private TextView mQQBtn;
    private TextView mQQServiceBtn;
    private TextView mFeedbackBtn;
    private TextView mAgreementBtn;
    private TextView mVersionTv;
    private ImageView mRedIv;
    private View mTopHeadView;

    /**
     * Longest gap, in milliseconds, between title-bar taps that still counts toward the three-tap
     * sequence.
     */
    private static final int CLICK_INTERVAL = 700;
    /**
     * Zero means no tap yet, which clickTitleBar treats as a counted first tap.
     */
    private long mLastClickTitleBarTime = 0;
    private int mClickTimes = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        StatusBarManager.setTranslucentStatusOnEnable(this);
        StatusBarManager.setStatusBarDarkMode(this, true);

        // Sized and shown only when the status bar is translucent; otherwise it keeps its layout
        // settings.
        mTopHeadView = findViewById(R.id.top_head);
        showTopHead();

        mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.getTitleView().setText(getString(R.string.setting));
        mTitleBar.setOnClickListener(new AvoidFastDoubleClickViewOnClickListener() {
            @Override
            public void onAvoidFastDoubleClick(View view) {
                clickTitleBar();
            }
        });
        mTitleBar.getLeftBtnView().setOnClickListener(new AvoidFastDoubleClickViewOnClickListener() {
            @Override
            public void onAvoidFastDoubleClick(View view) {
                finish();
            }
        });

        mSurveyBtn = findViewById(R.id.survey_btn);
        mSurveyBtn.setOnClickListener(this);

        mRedIv = findViewById(R.id.red_iv);
        // Sets the dot from the stored flag when the screen opens; the survey click calls it again
        // after clearing the flag.
        updateRed();

        mQQBtn = findViewById(R.id.qq_btn);
        mQQBtn.setOnClickListener(this);

        mQQServiceBtn = findViewById(R.id.qq_service_btn);
        mQQServiceBtn.setOnClickListener(this);

        mFeedbackBtn = findViewById(R.id.feedback_btn);
        mFeedbackBtn.setOnClickListener(this);

        mAgreementBtn = findViewById(R.id.agreement_btn);
        mAgreementBtn.setOnClickListener(this);

        mVersionTv = findViewById(R.id.version_tv);
        // Fills the setting_version format string with the installed version name.
        String versionName = getString(R.string.setting_version, AndroidUtils.getCurrentVersionName(this));
        mVersionTv.setText(versionName);

        mQQTipView = findViewById(R.id.qq_tip_view);
    }

    private void showTopHead() {
        // A translucent status bar lets content draw under it, so the spacer is set to screen
        // width by status-bar height to push the page below it.
        if (StatusBarManager.enableTranslucentStatus()) {
            mTopHeadView.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                    ScreenCompat.getScreenWidth(), AndroidUtils.getStatusBarHeight(this));
            mTopHeadView.setLayoutParams(params);
        }
    }

    private void updateRed() {
        if (SurveyPreference.hasRed()) {
            mRedIv.setVisibility(View.VISIBLE);
        } else {
            mRedIv.setVisibility(View.GONE);
        }
    }

    private void showQQTip() {
        mQQTipView.setVisibility(View.VISIBLE);
    }

    private void clickTitleBar() {
        long now = System.currentTimeMillis();
        // A tap counts when it comes under 700 ms after the previous one, or is the first ever.
        // E.g. taps at t, t+300, t+600 give counts 1, 2, 3; the third opens XActivity and resets
        // the count to 0. A gap of 700 ms or more resets the count to 0 without counting that tap,
        // so three more quick taps are needed.
        if (now - mLastClickTitleBarTime < CLICK_INTERVAL || mLastClickTitleBarTime == 0) {
            mClickTimes++;
            if (mClickTimes >= 3) {
                Intent intent = new Intent(this, XActivity.class);
                this.startActivity(intent);
                mClickTimes = 0;
            }
        } else {
            mClickTimes = 0;
        }
        // Updated on every tap, counted or not, so each gap is measured from the tap just before.
        mLastClickTitleBarTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.qq_btn) {
            // Puts the group number on the clipboard as plain text, then sets the tip view to its
            // group text before showing it.
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("QQ官方群", getString(R.string.setting_qq_number));
            clipboardManager.setPrimaryClip(clipData);

            mQQTipView.setQQGroup();
            showQQTip();
        } else if (id == R.id.qq_service_btn) {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Same as the group branch, with the service number and the tip view's service text.
            ClipData clipData = ClipData.newPlainText("QQ客服", getString(R.string.setting_qq_service_number));
            clipboardManager.setPrimaryClip(clipData);

            mQQTipView.setQQService();
            showQQTip();
        } else if (id == R.id.feedback_btn) {
            MyWebViewActivity.show(SettingActivity.this, getString(R.string.setting_hint_feedback), JSBridgeConst.URL_FEEDBACK);
        } else if (id == R.id.survey_btn) {
            // Opens the survey, then clears the stored red-dot flag and hides the dot at once, and
            // logs the click.
            MyWebViewActivity.show(this, getString(R.string.survey_title), JSBridgeConst.getSurveyUrl());
            SurveyPreference.cancelRed();
            updateRed();
            StatisticUtils.onEvent(StatisticsKey.SETTING_SURVEY_CLICK);
        } else if (id == R.id.agreement_btn) {
            MyWebViewActivity.show(SettingActivity.this, getString(R.string.setting_hint_agreement), "https://about.example/about/episode/policy");
        }
    }

    public static void startActivity(Context context) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so context is expected to be an Activity.
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }
}
