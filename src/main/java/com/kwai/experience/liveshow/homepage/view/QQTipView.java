/*
 * An overlay card that offers to open the QQ app. Its constructors each inflate the layout and
 * wire click listeners through init. A tap on the background hides the card. The paste button
 * launches QQ if it is installed and shows a toast if it is not. setQQGroup and setQQService only
 * swap the title and subtitle texts.
 */
package com.kwai.experience.liveshow.homepage.view;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.experience.combus.login.consts.LoginConst;
import com.kwai.experience.combus.utils.BizUtils;
import com.kwai.experience.liveshow.R;

public class QQTipView extends ConstraintLayout implements View.OnClickListener {

    public QQTipView(Context context) {
        super(context);

        init();
    }

    public QQTipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

    }

    public QQTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private View mBgView;

    private TextView mPasteBtn;

    private TextView mTitleTv;

    private TextView mSubTv;

    private ImageView mQQIv;

    private View mWhiteArea;

    /**
     * Must run before setQQGroup or setQQService, which use the fields assigned here; each
     * constructor calls it right after super.
     */
    private void init() {
        inflate(getContext(), R.layout.view_qq_tip, this);

        mBgView = findViewById(R.id.bg_view);
        mBgView.setOnClickListener(this);

        mPasteBtn = findViewById(R.id.paste_btn);
        mPasteBtn.setOnClickListener(this);

        mTitleTv = findViewById(R.id.title_tv);

        mSubTv = findViewById(R.id.sub_tv);

        mQQIv = findViewById(R.id.qq_iv);
        // This view and the white area get listeners, so they take taps, but onClick has no branch
        // for them and does nothing.
        mQQIv.setOnClickListener(this);

        mWhiteArea = findViewById(R.id.white_area);
        mWhiteArea.setOnClickListener(this);
    }

    public void setQQGroup() {
        mTitleTv.setText(R.string.setting_qq_title);
        mSubTv.setText(R.string.setting_qq_sub);
    }

    public void setQQService() {
        mTitleTv.setText(R.string.setting_qq_service_title);
        mSubTv.setText(R.string.setting_qq_service_sub);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bg_view) {
            setVisibility(GONE);

        } else if (id == R.id.paste_btn) {
            pasteToQQ();

        }
    }

    /**
     * Only launches the app; nothing is copied or pasted here.
     */
    private void pasteToQQ() {
        if (AndroidUtils.isAppInstalled(LoginConst.QQ_PACKAGE_NAME, getContext())) {
            // The install check first avoids starting a launch intent that the package manager
            // cannot supply for a missing app.
            Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(LoginConst.QQ_PACKAGE_NAME);
            getContext().startActivity(intent);

        } else {
            BizUtils.showToastShort(R.string.setting_qq_not_installed);

        }
    }
}
