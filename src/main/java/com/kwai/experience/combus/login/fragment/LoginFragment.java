/*
 * Older login screen showing a phone-login button plus QQ and WeChat buttons. The two third-party
 * buttons are hidden when their apps are not installed, and the visible buttons are spaced evenly
 * across the screen width. initViews finds the three views and runs checkThirdApp, which rebuilds
 * the list of visible buttons and then sets the left margin of each.
 */
package com.kwai.experience.combus.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.chat.components.appbiz.ScreenCompat;
import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.chat.components.utils.DisplayUtils;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.login.consts.LoginConst;
import com.kwai.experience.combus.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class LoginFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "LoginFragment";

    protected TextView mQQTv;
    protected TextView mPhoneTv;
    protected TextView mWechatTv;

    /** 已安装的第三方应用 */
    private List<View> mInstalledList = new ArrayList<>(3);

    @Override
    public View createLayoutView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_login, container, false);
    }

    @Override
    public void initViews() {
        mQQTv = mLayoutRootView.findViewById(R.id.qq_tv);
        mPhoneTv = mLayoutRootView.findViewById(R.id.phone_tv);
        mWechatTv = mLayoutRootView.findViewById(R.id.wechat_tv);
        checkThirdApp();
    }

    private void checkThirdApp() {
        // Cleared first so a repeated call does not add buttons twice. The phone button is always
        // added, so the list holds one to three views and the size check below always passes.
        mInstalledList.clear();
        mInstalledList.add(mPhoneTv);
        checkThirdAppIsInstalled(LoginConst.QQ_PACKAGE_NAME, mQQTv);
        checkThirdAppIsInstalled(LoginConst.WX_PACKAGE_NAME, mWechatTv);

        if (mInstalledList.size() > 0) {
            // Splits the width left over after n buttons of 68dp each into n + 1 equal gaps, using
            // integer division. Example: on a 1080px screen at density 3, 68dp is 204px; with all
            // three buttons shown, (1080 - 612) / 4 = 117px per gap.
            int marginLeftPixel = (ScreenCompat.getScreenWidth() -  mInstalledList.size() * DisplayUtils.dip2px(getActivity(), 68)) / (mInstalledList.size() + 1);
            for (View view : mInstalledList) {
                // The cast requires each button to sit directly in a LinearLayout.
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams(); //取控件当前的布局参数
                linearParams.leftMargin = marginLeftPixel;
                view.setLayoutParams(linearParams); //使设置好的布局参数应用到控件上
            }
        }
    }

    /**
     * Shows the view and records it for spacing only when the package is installed; otherwise sets
     * it to GONE so it takes no room in the row.
     */
    private void checkThirdAppIsInstalled(String pkgName, View view) {
        if (AndroidUtils.isAppInstalled(pkgName, getActivity())) {
            mInstalledList.add(view);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
