/*
 * A survey prompt with two exits, both of which hide it. Begin opens the survey page in a web view
 * and marks the survey as shown. Close turns on the persisted red-dot flag and tells the host
 * through OuterListener, so the host can show the dot at once rather than on the next resume. The
 * root view also gets the click listener, so taps on its empty area are taken and match no branch.
 */
package com.kwai.experience.liveshow.homepage.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.kwai.chat.components.commonview.baseview.BaseImageView;
import com.kwai.chat.components.commonview.baseview.BaseTextView;
import com.kwai.experience.combus.statistic.StatisticUtils;
import com.kwai.experience.combus.webview.MyWebViewActivity;
import com.kwai.experience.combus.webview.jsbridge.JSBridgeConst;
import com.kwai.experience.liveshow.R;
import com.kwai.experience.liveshow.homepage.preference.SurveyPreference;
import com.kwai.experience.liveshow.homepage.statistics.StatisticsKey;

public class SurveyTipView extends ConstraintLayout implements View.OnClickListener {

    public SurveyTipView(Context context) {
        super(context);

        init();
    }

    public SurveyTipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

    }

    public SurveyTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private BaseTextView mBeginBtn;

    private BaseImageView mCloseBtn;

    private void init() {
        inflate(getContext(), R.layout.view_survey_tip, this);

        // The root becomes clickable, so taps on the card do not fall through to views underneath;
        // onClick ignores them.
        setOnClickListener(this);

        mBeginBtn = findViewById(R.id.begin_btn);
        mBeginBtn.setOnClickListener(this);

        mCloseBtn = findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_btn) {
            laterSurvey();
        } else if (id == R.id.begin_btn) {
            beginSurvey();

            // Counted only for begin; closing sends no statistic.
            StatisticUtils.onEvent(StatisticsKey.SURVEY_ALERT_CLICK);

        }
    }

    public interface OuterListener {
        void notifyRed();
    }

    /**
     * May stay null; laterSurvey checks for null before calling it.
     */
    private OuterListener mOuterListener;

    public void setOuterListener(OuterListener outerListener) {
        mOuterListener = outerListener;
    }

    private void beginSurvey() {
        MyWebViewActivity.show(getContext(), getContext().getString(R.string.survey_title), JSBridgeConst.getSurveyUrl());
        // The host also sets this flag when it shows the prompt, so here it only rewrites the same
        // value.
        SurveyPreference.setShown();
        setVisibility(GONE);

    }

    private void laterSurvey() {
        // Persisted so the dot survives restarts until something calls cancelRed.
        SurveyPreference.setRed();

        if (null != mOuterListener) {
            mOuterListener.notifyRed();
        }
        setVisibility(GONE);
    }
}
