/*
 * Title bar that inflates its own layout into this RelativeLayout and hands out its back icon,
 * title and right-hand button for callers to set up, keeping no other state.
 */
package com.kwai.experience.combus.ui.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.experience.combus.R;

/**
 * 标题栏 [ {返回按钮} {标题空间} {处理按钮} ]
 */

public class TitleBarStyleD extends RelativeLayout {
    protected ImageView mLeftIvBtn;
    protected TextView mTitle;
    protected TextView mRightBtn;

    /**
     * Only an XML constructor exists, and the lookups happen once here, so a getter returns null
     * if the layout lacks its id.
     */
    public TitleBarStyleD(Context context, AttributeSet attrs){
        super(context,attrs);
        inflate(context, R.layout.title_bar_style_d,this);
        mLeftIvBtn = this.findViewById(R.id.left_iv_btn);
        mRightBtn = this.findViewById(R.id.tv_right);
        mTitle = this.findViewById(R.id.tv_title);
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public ImageView getLeftBtnView() {
        return mLeftIvBtn;
    }

    public TextView getRightBtnView() {
        return mRightBtn;
    }

}
