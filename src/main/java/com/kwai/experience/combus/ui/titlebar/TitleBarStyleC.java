/*
 * Title bar inflated from its own layout into this RelativeLayout; it hands out its back icon,
 * title and right-hand text for callers to set up, and hides its bottom line on request.
 */
package com.kwai.experience.combus.ui.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.experience.combus.R;

/**
 * 标题栏 [ {返回按钮} {标题空间} {按钮文字} {下划线} ]
 */

public class TitleBarStyleC extends RelativeLayout{
    protected ImageView mIvLeft;
    protected TextView mTvTitle;
    protected TextView mTvRight;
    private View mBottomLine;


    /**
     * Only the XML constructor exists, so the bar is built from layouts; the title and right text
     * ids must exist, because initView makes both fake bold.
     */
    public TitleBarStyleC(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.title_bar_style_c, this);
        initView();
    }

    private void initView() {
        mIvLeft = this.findViewById(R.id.iv_left);
        mTvTitle = this.findViewById(R.id.tv_title);
        mTvRight = this.findViewById(R.id.tv_right);
        mBottomLine = this.findViewById(R.id.bottom_line);
        mTvTitle.getPaint().setFakeBoldText(true);
        mTvRight.getPaint().setFakeBoldText(true);
    }

    public TextView getTitleView() {
        return mTvTitle;
    }

    public ImageView getLeftBtnView() {
        return mIvLeft;
    }

    public TextView getRightTextView() {
        return mTvRight;
    }

    /**
     * GONE also frees the line's space, and nothing in this class shows it again.
     */
    public void hideBottomLine() {
        mBottomLine.setVisibility(View.GONE);
    }
}
