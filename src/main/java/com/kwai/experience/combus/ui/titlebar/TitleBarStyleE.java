/*
 * Title bar built from its own layout; it hands out left, title and right text views, draws the
 * title and right text in fake bold, and lets callers show or hide the divider line.
 */
package com.kwai.experience.combus.ui.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.experience.combus.R;

/**
 * 标题栏 [ {返回按钮} {标题空间} {右边操作按钮}]
 */

public class TitleBarStyleE extends RelativeLayout {
    private TextView tvLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private View mDivideLine; //title栏的分隔线

    public TitleBarStyleE(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.title_bar_style_e, this);
        tvLeft = this.findViewById(R.id.tv_left);
        tvTitle = this.findViewById(R.id.tv_title);
        tvRight = this.findViewById(R.id.tv_right);
        mDivideLine = this.findViewById(R.id.bottom_line_view);
        // Fake bold is set on the paint, so glyphs are thickened synthetically rather than by
        // switching the typeface, and the effect holds through later setText calls.
        tvTitle.getPaint().setFakeBoldText(true);
        tvRight.getPaint().setFakeBoldText(true);
    }

    public TextView getTitleView() {
        return tvTitle;
    }

    public TextView getLeftView() {
        return tvLeft;
    }

    public TextView getRightView() {
        return tvRight;
    }

    /**
     * 显示/隐藏分隔线
     * @param isVisible 是否显示
     */
    public void showDivideLine(boolean isVisible) {
        // Hiding uses GONE, so the line also gives up its layout space rather than leaving a gap.
        if (isVisible) {
            mDivideLine.setVisibility(VISIBLE);
        } else {
            mDivideLine.setVisibility(GONE);
        }
    }
}
