/*
 * Hosts the home screen as one MainFragment held in a static field and shared across MainActivity
 * instances. onCreate saves any jump URI from the intent and finishes a duplicate launcher start,
 * or any instance created after the fragment exists; otherwise it adds the fragment and opens
 * login when no account is logged in. onResume hands the pending URI to the fragment, onNewIntent
 * refreshes the URI and forwards the intent, and onDestroy clears the static fragment only from
 * the activity that owns it.
 */
package com.kwai.experience.liveshow.launch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.kwai.chat.components.appbiz.statusbar.StatusBarManager;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.jump.JumpConst;
import com.kwai.experience.combus.ui.BaseFragmentActivity;
import com.kwai.experience.liveshow.LiveShowConst;
import com.kwai.experience.liveshow.homepage.fragment.MainFragment;
import com.kwai.experience.liveshow.login.SingleLoginActivity;

public class MainActivity extends BaseFragmentActivity {
    public static final String TAG = "MainActivity";

    private static volatile MainFragment sMainFragment; //静态保存，跨Activity实例共用
    private static volatile Uri sPendingJumpUri; //用来在Resume中可见的时候处理传递intent来的跳转uri
    /**
     * Only incremented and logged; nothing branches on it.
     */
    private static volatile int sCreatedTimes;//Activity创建次数计数

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarManager.setTranslucentStatusOnEnable(this);
        StatusBarManager.setStatusBarDarkMode(this, false);

        MyLog.w(LiveShowConst.TAG_LAUNCH, "onCreate pid=" + android.os.Process.myPid() + ", sMainFragment=" + sMainFragment);
        // Runs before the duplicate checks, so an instance that finishes right away still leaves
        // its URI for the surviving instance's onResume.
        processIntent(getIntent());

        //不是task根且由launcher启动时直接结束，避免重复创建
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        MyLog.w(LiveShowConst.TAG_LAUNCH, "sCreatedTimes=" + sCreatedTimes);
        sCreatedTimes++;
        if (sMainFragment != null) {//已经被创建，记得onDestroy方法中置为空
            finish();
            return;
        }

        inflateView();

        // 未登录时先去登录页；登录成功后登录页关闭，回到首页
        if (!MyAccountManager.getInstance().isLogin()) {
            SingleLoginActivity.startActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The URI is consumed only once the shared fragment exists; until then it stays pending
        // for a later resume.
        if(sPendingJumpUri != null && sMainFragment != null) {
            sMainFragment.processJumpUri(sPendingJumpUri);
            sPendingJumpUri = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //存在2个MainActivity时，只有持有sMainFragment的那个才置空
        if (sMainFragment != null && sMainFragment.getBaseFragmentActivity().hashCode() == hashCode()) {//相等，才置为空
            sMainFragment = null;//防止内存泄露
            MyLog.w(LiveShowConst.TAG_LAUNCH, "onDestroy sMainFragment set null");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        MyLog.w(LiveShowConst.TAG_LAUNCH, "onNewIntent");
        super.onNewIntent(intent);
        processIntent(intent);

        if (sMainFragment != null) {
            sMainFragment.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looks up the top back-stack entry's name as a fragment tag; an unnamed entry, or one
        // with no fragment under that tag, means the result is not forwarded.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            String backStackTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            if (!TextUtils.isEmpty(backStackTag)) {
                Fragment topFragment = fragmentManager.findFragmentByTag(backStackTag);
                if (topFragment != null) {//转发给栈顶fragment
                    topFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Adds the fragment only while the static field is null, so it is added at most once until
     * onDestroy clears it.
     */
    private void inflateView() {//这个函数不要做没有意义的重复调用
        MyLog.w(TAG, "inflateView sMF=" + sMainFragment);
        if (sMainFragment == null) {
            sMainFragment = new MainFragment();
            addFragmentToStack(sMainFragment, android.R.id.content, MainFragment.class.getSimpleName(), true);
        }
    }

    /**
     * Overwrites any earlier pending URI; an intent without the jump extra sets it to null and
     * drops the older one.
     */
    private void processIntent(Intent intent) {
        //保存跳转URI，在onResume中处理
        sPendingJumpUri = intent.getParcelableExtra(JumpConst.EXTRA_JUMP_URI);
    }

    @Override
    protected String getFinishTag() {
        return TAG;
    }

}
