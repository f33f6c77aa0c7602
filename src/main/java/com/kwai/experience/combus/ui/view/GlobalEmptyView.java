/*
 * Full-page placeholder that switches between a loading spinner and a content block holding tip
 * text, an optional image and an optional action button. All constructors chain into init, which
 * inflates the layout and caches the child views. init then sizes the view, orients it and sets
 * its background through onResizeLayout. Callers call startLoading while data loads and one of the
 * showEmptyMsg variants when it ends. Each variant hides the spinner and shows the content block,
 * and only the variants taking an action string show the button.
 */
package com.kwai.experience.combus.ui.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kwai.chat.components.appbiz.ScreenCompat;
import com.kwai.chat.components.appbiz.click.AvoidFastDoubleClickViewOnClickListener;
import com.kwai.chat.components.commonview.baseview.BaseImageView;
import com.kwai.chat.components.commonview.baseview.BaseTextView;
import com.kwai.chat.components.commonview.materialprogressbar.CircleProgressBar;
import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.chat.components.utils.DisplayUtils;
import com.kwai.experience.combus.R;

/**
 * 所有界面的空页面
 */

public class GlobalEmptyView extends LinearLayout {

    protected ImageView ivBack;
    protected CircleProgressBar progressBar;
    protected LinearLayout llContent;
    protected BaseTextView tvTip;
    protected BaseImageView ivTip;
    protected BaseTextView tvAction;

    public GlobalEmptyView(Context context) {
        this(context, null);
    }

    public GlobalEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlobalEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_global_empty, this);
        ivBack = findViewById(R.id.iv_back);
        progressBar = findViewById(R.id.progressBar);
        llContent = findViewById(R.id.ll_content);
        tvTip = findViewById(R.id.tv_tip);
        ivTip = findViewById(R.id.iv_tip);
        tvAction = findViewById(R.id.tv_action);
        tvAction.getPaint().setFakeBoldText(true);

        // Called from the constructor, so a subclass override runs before the subclass's own field
        // initialisers.
        onResizeLayout();
    }

    protected void onResizeLayout() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The height leaves out 100dp and the status bar: on a 1920px screen at density 3 with a
        // 72px status bar, this is 1920 - 300 - 72 = 1548px. Any layout params from XML are
        // replaced.
        lp.height = ScreenCompat.getScreenHeight() - DisplayUtils.dip2px(getContext(), 100.0f) - AndroidUtils.getStatusBarHeight(getContext());
        setLayoutParams(lp);

        setOrientation(LinearLayout.VERTICAL);

        //不透明白色背景
        setBackgroundColor(getResources().getColor(R.color.white));
        //防下层穿透
        setOnClickListener(null);
    }

    public ImageView getBackBtn() {
        return ivBack;
    }

    /**
     * 指示正在加载中
     */
    public void startLoading() {
        progressBar.setVisibility(VISIBLE);
        llContent.setVisibility(GONE);
    }

    /**
     * Leaves ivTip unchanged, so an image set by an earlier showEmptyMsgWithImage call stays on
     * screen.
     */
    public void showEmptyMsg(String tip) {
        progressBar.setVisibility(GONE);
        llContent.setVisibility(VISIBLE);
        tvTip.setText(tip);

        tvAction.setVisibility(GONE);
    }

    public void showEmptyMsg(String tip, String action) {
        progressBar.setVisibility(GONE);
        llContent.setVisibility(VISIBLE);
        tvTip.setText(tip);
        showTvAction(action);
    }

    public void showEmptyMsgWithImage(String tip, @DrawableRes int resId) {
        progressBar.setVisibility(GONE);
        llContent.setVisibility(VISIBLE);
        tvTip.setText(tip);
        ivTip.setImageResource(resId);

        tvAction.setVisibility(GONE);
    }

    public void showEmptyMsgWithImage(String tip, String action, @DrawableRes int resId) {
        progressBar.setVisibility(GONE);
        llContent.setVisibility(VISIBLE);
        tvTip.setText(tip);
        showTvAction(action);
        ivTip.setImageResource(resId);
    }

    /**
     * Shows the button whatever the text, so even an empty string leaves the button visible.
     */
    public void showTvAction(String text) {
        tvAction.setVisibility(VISIBLE);
        tvAction.setText(text);
    }

    /**
     * The listener goes on tvAction, which stays hidden until showTvAction or an action variant
     * makes it visible.
     */
    public void setOnActionClickListener(AvoidFastDoubleClickViewOnClickListener l) {
        tvAction.setOnClickListener(l);
    }

    public void setOnBackClickListener(AvoidFastDoubleClickViewOnClickListener l) {
        ivBack.setOnClickListener(l);
    }
}
