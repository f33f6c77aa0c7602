/*
 * A login screen that offers phone-number login and third-party logins through the QQ, WeChat and
 * Kwai clients. Phone login runs through InputPhoneFragment and VerifyCodeFragment, which report
 * back through mLoginListener. Third-party login runs from the client SDK to mLoginSnsListener,
 * then to LoginSnsPresenter, which answers through mLoginSnsBridge. Both paths end in
 * processLoginSuccessResponse. It stores the account, then either shows FillProfileFragment for a
 * new user or posts LoginSuccessEvent, which makes onEvent finish the activity.
 * mCurrentFragmentTag records which phone-flow step is on screen, and the back key walks it back
 * one step at a time.
 */
package com.kwai.experience.combus.login;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.chat.components.appbiz.ScreenCompat;
import com.kwai.chat.components.appbiz.statusbar.StatusBarManager;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.components.login.OnLoginListener;
import com.kwai.chat.components.login.qq.QQLogin;
import com.kwai.chat.components.login.wechat.WechatLogin;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.router.annotation.AnnotationRouterUri;
import com.kwai.chat.components.statistics.Statistics;
import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.chat.components.utils.DisplayUtils;
import com.kwai.chat.components.utils.PreferenceUtils;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.account.MyAccountInfo;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.event.LoginSuccessEvent;
import com.kwai.experience.combus.login.consts.LoginConst;
import com.kwai.experience.combus.login.fillprofile.fragment.FillProfileFragment;
import com.kwai.experience.combus.login.fragment.InputPhoneFragment;
import com.kwai.experience.combus.login.fragment.VerifyCodeFragment;
import com.kwai.experience.combus.login.kwai.KwaiLogin;
import com.kwai.experience.combus.login.listener.LoginListener;
import com.kwai.experience.combus.login.network.response.BaseLoginResponse;
import com.kwai.experience.combus.login.network.response.LoginByPhoneResponse;
import com.kwai.experience.combus.login.network.response.LoginBySnsResponse;
import com.kwai.experience.combus.login.presenter.LoginSnsPresenter;
import com.kwai.experience.combus.login.statistics.LoginStatistics;
import com.kwai.experience.combus.login.statistics.StatisticsKey;
import com.kwai.experience.combus.permission.PermissionActivity;
import com.kwai.experience.combus.permission.PermissionConst;
import com.kwai.experience.combus.permission.PermissionUtils;
import com.kwai.experience.combus.statistic.StatisticUtils;
import com.kwai.experience.combus.ui.BaseFragmentActivity;
import com.tencent.tauth.Tencent;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@AnnotationRouterUri(path = "/login")
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String TAG = "LoginActivity";

    private TextView mPhoneTv;
    private TextView mQQTv;
    private TextView mWechatTv;
    private TextView mKwaiTv;

    /**
     * Null or empty means no fragment is shown and the login buttons are visible; otherwise it
     * holds the tag of the top fragment, and closeCurrentFragment and onBackPressed rely on it.
     */
    private String mCurrentFragmentTag = null;
    private InputPhoneFragment mPhoneFragment;
    private VerifyCodeFragment mCodeFragment;
    private FillProfileFragment mProfileFragment;

    private LoginSnsPresenter mLoginSnsPresenter;
    /**
     * Set to the token or code from a successful third-party callback and cleared when a new
     * authorization starts; onResume treats an empty value with a non-null mCurrentSnsView as
     * still waiting.
     */
    private String mCurrentTokenOrCode;
    private View mCurrentSnsView;

    private ProgressDialog mDefaultDialog;

    private WechatLogin mWechatLogin;
    private QQLogin mQQLogin;
    private KwaiLogin mKwaiLogin;

    /**
     * Holds the buttons that are visible on screen, so checkThirdApp can spread them evenly; it
     * starts with room for three views.
     */
    private List<View> mInstalledList = new ArrayList<>(3);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        StatusBarManager.setTranslucentStatusOnEnable(this);
        StatusBarManager.setStatusBarDarkMode(this, false);

        initView();
    }

    protected void initView() {
        mPhoneTv = findViewById(R.id.phone_tv);
        mPhoneTv.setOnClickListener(this);

        mQQTv = findViewById(R.id.qq_tv);
        mQQTv.setOnClickListener(this);

        mWechatTv = findViewById(R.id.wechat_tv);
        mWechatTv.setOnClickListener(this);

        mKwaiTv = findViewById(R.id.kwai_tv);
        mKwaiTv.setOnClickListener(this);

        // The views must be looked up first, because checkThirdApp reads their visibility and
        // layout params.
        checkThirdApp();

        mLoginSnsPresenter = new LoginSnsPresenter(mLoginSnsBridge);
    }

    private void checkThirdApp() {
        // Cleared so that a repeated call does not count the same button twice.
        mInstalledList.clear();
        // The phone button is always counted, so the list is never empty when the margin is
        // computed.
        mInstalledList.add(mPhoneTv);

        // 是否安装第三方登录，未安装就隐藏
        checkAllThirdAppIsInstalled();

        if (mInstalledList.size() > 0) {
            int imgWidth = DisplayUtils.dip2px(this, 69);
            // Each button gets the same left margin, so the free width is split into size+1 equal
            // gaps; for example, at 3x density imgWidth is 207px, and on a 1080px screen with two
            // buttons the margin is (1080 - 414) / 3 = 222px.
            int leftMargin = (ScreenCompat.getScreenWidth() - imgWidth * mInstalledList.size()) / (mInstalledList.size()+1);

            for (View tv : mInstalledList) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
                lp.leftMargin = leftMargin;
                tv.setLayoutParams(lp);
            }
        }
    }

    /**
     * Only the Kwai button is checked here; the QQ and WeChat views are not touched by this method
     * and are not added to mInstalledList.
     */
    protected void checkAllThirdAppIsInstalled() {
        checkThirdAppIsInstalled(LoginConst.KWAI_PACKAGE_NAME, mKwaiTv);
    }

    protected void checkThirdAppIsInstalled(String packageName, View view) {
        // A found package makes the button visible and counts it for the spacing; otherwise it
        // becomes GONE, so it takes no space in the LinearLayout.
        if (AndroidUtils.isAppInstalled(packageName, this)) {
            mInstalledList.add(view);

            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.phone_tv) { // 点击手机号登录
            enterPhoneFragment();
            StatisticUtils.onEvent(StatisticsKey.LOGIN_REGISTER_PHONE);
        } else if (viewId == R.id.qq_tv) { // 点击QQ登录
            loginQQ();
        } else if (viewId == R.id.wechat_tv) { // 点击微信登录
            loginWechat();
        } else if (viewId == R.id.kwai_tv) { // 点击快手登录
            loginKwai();
            // The "type" value "1" marks a third-party login in the statistics, while the phone
            // path reports "0".
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "1");
            StatisticUtils.onEvent(StatisticsKey.LOGIN_REGISTER_THIRD_PARTY, params);
        }
    }

    /**
     * Callbacks for the phone-login fragments: they move the flow forward, record the outcome, and
     * step back one fragment at a time.
     */
    private LoginListener mLoginListener = new LoginListener() {
        @Override
        public void nextVerifyCode(String phoneNum) {
            enterCodeFragment(phoneNum);
        }

        @Override
        public void loginSuccess(LoginByPhoneResponse response) {
            processLoginSuccessResponse(response);

            HashMap<String, String> params = new HashMap<>();
            params.put("type", "0");
            Statistics.onEvent(StatisticsKey.LOGIN_SUCCESS, params);
        }

        @Override
        public void loginFailed() {
            LoginStatistics.recordLoginFailed("0");
        }

        @Override
        public void closeCurrentFragment() {
            // TextUtils.isEmpty covers both null and "", so with no fragment shown there is
            // nothing to close.
            if (TextUtils.isEmpty(mCurrentFragmentTag)) {
                return;
            }

            // Each branch removes the top fragment and sets the tag to the step below it: profile
            // goes to verify code, verify code goes to input phone, and input phone goes to none
            // ("").
            if (mCurrentFragmentTag.equals(InputPhoneFragment.TAG)) {
                removeFragment(InputPhoneFragment.TAG);
                mCurrentFragmentTag = "";
            } else if (mCurrentFragmentTag.equals(VerifyCodeFragment.TAG)) {
                removeFragment(VerifyCodeFragment.TAG);
                mCurrentFragmentTag = InputPhoneFragment.TAG;
            } else if (mCurrentFragmentTag.equals(FillProfileFragment.TAG)) {
                removeFragment(FillProfileFragment.TAG);
                mCurrentFragmentTag = VerifyCodeFragment.TAG;
            }
        }
    };

    private void enterPhoneFragment() {
        // A fresh fragment is built on each click and given mLoginListener, so its callbacks
        // return to this activity.
        mPhoneFragment = InputPhoneFragment.newInstance(mLoginListener);
        addFragmentToStack(mPhoneFragment, R.id.content_view, InputPhoneFragment.TAG, true);
        mCurrentFragmentTag = InputPhoneFragment.TAG;
    }

    private void enterCodeFragment(String phoneNum) {
        mCodeFragment = VerifyCodeFragment.newInstance(phoneNum, mLoginListener);
        addFragmentToStack(mCodeFragment, R.id.content_view, VerifyCodeFragment.TAG, true);
        mCurrentFragmentTag = VerifyCodeFragment.TAG;

        // Logged when the verify-code step is shown, after the phone number was accepted.
        StatisticUtils.onEvent(StatisticsKey.LOGIN_REGISTER_CODE);
    }

    private void enterProfileFragment() {
        mProfileFragment = FillProfileFragment.newInstance();
        addFragmentToStack(mProfileFragment, R.id.content_view, FillProfileFragment.TAG, true);
        mCurrentFragmentTag = FillProfileFragment.TAG;
    }

    private void loginQQ() {
        // This marks a third-party authorization as pending, with no token yet. onResume reads
        // both to detect a cancel.
        mCurrentSnsView = mQQTv;
        mCurrentTokenOrCode = null;

        // The dialog is not cancelable, so only a listener callback, the presenter bridge or the
        // onResume check can dismiss it.
        showDefaultProgressDialog(getString(R.string.login_sns_loading), false);

        // The SDK helper is created on first use and reused on later taps; onActivityResult also
        // uses mQQLogin to forward the QQ result.
        if (mQQLogin == null) {
            mQQLogin = new QQLogin(this, LoginConst.QQ_APP_ID, "all");
        }
        mQQLogin.login(mLoginSnsListener);
    }

    private void loginWechat() {
        mCurrentSnsView = mWechatTv;
        mCurrentTokenOrCode = null;

        showDefaultProgressDialog(getString(R.string.login_sns_loading), false);

        if (mWechatLogin == null) {
            mWechatLogin = new WechatLogin(this, "YOUR_WECHAT_APP_ID");
        }
        mWechatLogin.login(mLoginSnsListener);
    }

    private void loginKwai() {
        mCurrentSnsView = mKwaiTv;
        mCurrentTokenOrCode = null;

        showDefaultProgressDialog(getString(R.string.login_sns_loading), false);

        if (mKwaiLogin == null) {
            mKwaiLogin = new KwaiLogin(this, LoginConst.KWAI_APP_ID);
        }
        mKwaiLogin.login(mLoginSnsListener);
    }

    private OnLoginListener mLoginSnsListener = new OnLoginListener() {
        @Override
        public void onLoginCancelled(String type, int errCode) {
            // Clearing the pending view stops the delayed check in onResume from acting on this
            // authorization again.
            mCurrentSnsView = null;
            dismissDefaultProgressDialog();
        }

        @Override
        public void onLoginFailed(String type, int errCode) {
            MyLog.e(TAG, "login sns fail, login type=" + type + " error=" + errCode);

            showToastShort(R.string.login_sns_fail);
            mCurrentSnsView = null;
            dismissDefaultProgressDialog();

            // Third-party failures are recorded as "1", matching the type used for third-party
            // success.
            LoginStatistics.recordLoginFailed("1");
        }

        @Override
        public void onLoginSuccess(String type, String tokenOrCode, String openId) {
            // The token or code goes to the presenter matching the SDK type; the dialog stays up
            // until the presenter answers through mLoginSnsBridge.
            switch (type) {
                case QQLogin.LOGIN_TYPE: // qq登录
                    mLoginSnsPresenter.loginQQ(tokenOrCode);
                    break;
                case WechatLogin.LOGIN_TYPE: // 微信登录
                    mLoginSnsPresenter.loginWeChat(tokenOrCode);
                    break;
                case KwaiLogin.LOGIN_TYPE: // 快手登录
                    mLoginSnsPresenter.loginKwai(tokenOrCode);
                    break;
            }

            // Storing the token makes onResume's check see a result, so the pending dialog is not
            // mistaken for a cancel when the user returns from the other app.
            mCurrentTokenOrCode = tokenOrCode;
            mCurrentSnsView = null;
        }
    };

    /**
     * Called by LoginSnsPresenter once the server answers the exchanged token; each outcome first
     * dismisses the progress dialog shown when the authorization started.
     */
    private LoginSnsPresenter.ILoginSnsBridge mLoginSnsBridge = new LoginSnsPresenter.ILoginSnsBridge() {
        @Override
        public void loginSuccess(String appId, LoginBySnsResponse response) {
            dismissDefaultProgressDialog();
            // Shares the account-saving and routing step with the phone path, so third-party new
            // users also reach the profile step.
            processLoginSuccessResponse(response);

            HashMap<String, String> params = new HashMap<>();
            params.put("type", "1");
            Statistics.onEvent(StatisticsKey.LOGIN_SUCCESS, params);
        }

        @Override
        public void loginFail(String appId, LoginBySnsResponse response) {
            dismissDefaultProgressDialog();
            LoginStatistics.recordLoginFailed("1");
        }

        @Override
        public void loginFailWithoutToken(String appId) {
            dismissDefaultProgressDialog();
            LoginStatistics.recordLoginFailed("1");
        }

        @Override
        public void loginFailWithException(String appId) {
            dismissDefaultProgressDialog();
            LoginStatistics.recordLoginFailed("1");
        }

        @Override
        public <T> LifecycleTransformer<T> bindDestroy() {
            // Ties the presenter's Rx streams to this activity, so they end on DESTROY.
            return bindUntilEvent(ActivityEvent.DESTROY);
        }
    };

    public final void showDefaultProgressDialog(CharSequence message, boolean cancelable) {
        // One dialog is created lazily and reused by both overloads and by dismissDefaultProgressDialog.
        if (mDefaultDialog == null) {
            mDefaultDialog = new ProgressDialog(this);
        }
        mDefaultDialog.setMessage(message);
        mDefaultDialog.setCancelable(cancelable);
        mDefaultDialog.show();
    }

    /**
     * This overload leaves the message from any earlier call in place, because it changes only
     * cancelability.
     */
    public final void showDefaultProgressDialog(boolean cancelable) {
        if (mDefaultDialog == null) {
            mDefaultDialog = new ProgressDialog(this);
        }
        mDefaultDialog.setCancelable(cancelable);
        mDefaultDialog.show();
    }

    public final void dismissDefaultProgressDialog() {
        // A null dialog means one was never shown, so there is nothing to dismiss.
        if (mDefaultDialog != null) {
            mDefaultDialog.dismiss();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Permissions are requested after creation finishes; the results return through
        // onActivityResult with the storage and phone-state request codes.
        PermissionUtils.requestNecessaryPermissions(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mCurrentSnsView != null && TextUtils.isEmpty(mCurrentTokenOrCode)) {
            // token为空，且切回前台一段时间后仍然无结果则判定用户取消授权
            postDelayedInUIHandler(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable, because a success or cancel callback may
                    // have cleared the view or set a token during the delay.
                    if (mCurrentSnsView != null && TextUtils.isEmpty(mCurrentTokenOrCode)) {
                        mCurrentSnsView = null;
                        dismissDefaultProgressDialog();
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onBackPressed() {
        // While a phone-flow fragment is shown, back steps to the previous one instead of leaving
        // the screen.
        if (!TextUtils.isEmpty(mCurrentFragmentTag)) {
            mLoginListener.closeCurrentFragment();
        } else {
            // 直接切到后台
            try {
                // The task is moved to the background instead of finishing, so the login screen is
                // kept for when the user returns; failures are only logged.
                moveTaskToBack(true);
            } catch (Throwable e) {
                MyLog.e(TAG + e.getMessage());
            }
        }
    }

    protected void processLoginSuccessResponse(BaseLoginResponse response) {
        // The account is stored before routing, so the profile step and any LoginSuccessEvent
        // listener see the new credentials.
        setAccountInfoToAccountManager(response);

        // New users must fill in a profile first; existing users are done, and the sticky event
        // makes onEvent finish this activity.
        if (response.isNewUser()) {
            enterProfileFragment();
        } else {
            EventBusProxy.postSticky(new LoginSuccessEvent());
        }
    }

    protected void setAccountInfoToAccountManager(BaseLoginResponse response) {
        MyAccountInfo accountInfo = new MyAccountInfo();
        accountInfo.setUserId(response.getUserId());
        accountInfo.setsSecurity(response.getSSecurity());
        accountInfo.setPassToken(response.getPassToken());
        accountInfo.setServiceToken(response.getSToken());

        MyAccountManager.getInstance().setCurrentAccountInfo(accountInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The profile fragment gets the result only while it is attached, since its requests are
        // made from there.
        if (mProfileFragment != null && mProfileFragment.isAdded()) {
            mProfileFragment.onActivityResult(requestCode, resultCode, data);
        }
        // The QQ client answers through this activity's result; its listener ends the QQ login.
        if (mQQLogin != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQLogin.getLoginListener());
        }

        // The QQ forwarding above runs before this check, so the SDK also sees canceled results;
        // the permission handling below needs RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // -2 is the fallback when no data or extra is present; it is neither granted nor denied,
        // so the phone-state branch logs a denial and the storage branch does nothing.
        int permissionResult = -2;
        if (PermissionConst.REQUEST_CODE_PHONE_STATE_PERMISSION == requestCode) {
            if (data != null) {
                permissionResult = data.getIntExtra(PermissionActivity.EXTRA_PERMISSION_KEY, -2);
            }

            if (permissionResult == PermissionActivity.RequestResultEnum.RESULT_GRANTED) {
                if (MyLog.enableDebugLog()) {
                    MyLog.d(TAG, "PhoneState Permission Granted");
                }
            } else {
                MyLog.w(TAG, "PhoneState Permission Denied");
            }

            // The flag is set whatever the outcome, so the phone state permission is requested at
            // most once through the REQUEST_CODE_STORAGE_PERMISSION path.
            PreferenceUtils.setDefaultBoolean(GlobalData.app(), PermissionUtils.PREF_KEY_REQUESTED_PHONE_STATE_PERMISSION, true);
        } else if (PermissionConst.REQUEST_CODE_STORAGE_PERMISSION == requestCode) {
            if (data != null) {
                permissionResult = data.getIntExtra(PermissionActivity.EXTRA_PERMISSION_KEY, -2);
            }

            if (permissionResult == PermissionActivity.RequestResultEnum.RESULT_GRANTED) {
                // 未授予过电话权限且未询问过时再申请
                if (!PermissionUtils.checkPhoneStatePermission(GlobalData.app())
                        && !PreferenceUtils.getDefaultBoolean(GlobalData.app(),
                        PermissionUtils.PREF_KEY_REQUESTED_PHONE_STATE_PERMISSION, false)) {
                    PermissionActivity.startActivity(this, Manifest.permission.READ_PHONE_STATE, PermissionConst.REQUEST_CODE_PHONE_STATE_PERMISSION);
                }
            } else if (permissionResult == PermissionActivity.RequestResultEnum.RESULT_DENIED) {
                PermissionUtils.showPermissionWarningDlg(this);
            }
        }
    }

    /**
     * A finished login hands back to the screen that started this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginSuccessEvent event) {
        finish();
    }

    public static void startActivity(Context context) {
        try {
            Intent intent = new Intent(context, LoginActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity, such as the application.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            MyLog.e(e);
        }
    }
}
