/*
 * Base activity that, on create, registers with the event bus and with the toast manager, and
 * releases both on destroy. It routes the back key to the top back-stack fragment first and
 * reports the time between resume and pause as a duration statistic. It also offers helpers for a
 * main-looper handler, one loading dialog, toasts and fragment transactions. The handler and
 * dialog helpers share the mDestroyed flag: once onDestroy sets it, the post and send methods
 * refuse new work and pending messages are cleared. Subclasses adjust behaviour through
 * getBgColor, getFinishTag, onPreFinishViaBackKey and customHandleMessage.
 */
package com.kwai.experience.combus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.experience.combus.base.MyToastManager;
import com.kwai.experience.combus.event.FinishActivityEvent;
import com.kwai.experience.combus.statistic.StatisticUtils;
import com.kwai.experience.combus.statistic.StatisticsKey;
import com.kwai.experience.combus.ui.dialog.LoadingProgressDialog;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 处理基本的 PageId 和 事件总线
 */
public class BaseFragmentActivity extends RxFragmentActivity {

    /**
     * 是否销毁了
     */
    private boolean mDestroyed = false;

    /**
     * The single loading dialog of this activity, or null when none is showing; the show helpers
     * update it in place rather than opening a second one.
     */
    private LoadingProgressDialog mProgressDialog;

    /**
     * Bound to the main looper whatever thread builds the activity, and every message is forwarded
     * to customHandleMessage, so subclasses receive messages by overriding that method.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseFragmentActivity.this.customHandleMessage(msg);
        }
    };

    /**
     * Monotonic timestamp taken in onResume and read in onPause; elapsedRealtime is not affected
     * by wall-clock changes.
     */
    private long mResumeTime;

    public String getPageId() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; this registration is what delivers
        // FinishActivityEvent to onEvent.
        EventBusProxy.register(this);
        // This screen's toasts (keyed by hashCode) show while it exists.
        MyToastManager.getInstance().addActivityUniqueCode(hashCode());
    }

    /**
     * 栈顶 Fragment 实现了 {@link BackKeyPressedListener} 时先交给它处理返回键
     */
    @Override
    public void onBackPressed() {
        // Only the topmost back-stack entry is consulted, by its name. This matches fragments
        // added through addFragmentToStack, which use the same tag for the fragment and the entry.
        // A fragment added without a back-stack entry is never asked.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
            if (!TextUtils.isEmpty(tag)) {
                Fragment fragment = fm.findFragmentByTag(tag);
                if (fragment != null && fragment instanceof BackKeyPressedListener) {
                    // True means the fragment consumed the press; false falls through to the
                    // activity hook and then finish().
                    if (((BackKeyPressedListener)fragment).onBackKeyPressed()) {
                        return;
                    }
                }
            }
        }

        // A subclass can return true here to keep the activity open, for example to ask for
        // confirmation first.
        if (onPreFinishViaBackKey()) {
            return;
        }
        finish();
    }

    protected boolean onPreFinishViaBackKey() {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 恢复失败时忽略异常
        try {
            // Any Throwable from restoring is swallowed, so the activity carries on with whatever
            // state was restored before the failure.
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Throwable th) {
        }
    }


    /**
     * 不保存任何状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the visible-time interval measured in onPause.
        mResumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        HashMap<String, String> kvs = new HashMap<>();
        // The duration is sent in milliseconds as a string; e.g. resumed at 10000 and paused at
        // 13500 gives "3500".
        kvs.put(StatisticsKey.APP_DURATION, String.valueOf(Math.abs(SystemClock.elapsedRealtime() - mResumeTime)));
        StatisticUtils.onEvent(StatisticsKey.APP_DURATION, kvs);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Set first so that any later postInUIHandler or sendMessage call returns false instead of
        // queuing work for a dead activity.
        mDestroyed = true;
        EventBusProxy.unregister(this);
        MyToastManager.getInstance().removeActivityUniqueCode(hashCode());
        // onDestroy runs on the main thread, so the dialog is dismissed synchronously here rather
        // than posted.
        dismissProgressDialog();
        // A null token removes every pending runnable and message, so customHandleMessage is not
        // reached after destroy.
        mUIHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Default ignores all messages; override to handle messages sent through the sendMessage
     * helpers.
     */
    protected void customHandleMessage(Message msg) {

    }

    /**
     * 获取要设置的背景颜色
     */
    @ColorInt
    protected int getBgColor() {
        // 0 means no background is applied, because addRootViewDefaultBg skips a color of 0.
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 默认会为 rootView 加上一个背景
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Applied after super.setContentView because getRootView needs the content frame to
        // already hold the new view.
        addRootViewDefaultBg();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        addRootViewDefaultBg();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        addRootViewDefaultBg();
    }

    /**
     * 内容是否延伸到系统窗口栏的下方，可以在ContentView的XML中使用 {@link android.R.attr#fitsSystemWindows}
     * setContentViewFitsSystemWindows 会先对 view 执行 view.setFitsSystemWindows(true)，再 setContentView
     */
    public View setContentViewFitsSystemWindows(int layoutResID) {
        // Inflated with a null parent, so the layout_ attributes of the XML root are not applied.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        return setContentViewFitsSystemWindows(view);
    }

    /**
     * 内容是否延伸到系统窗口栏的下方，可以在ContentView的XML中使用 {@link android.R.attr#fitsSystemWindows}
     * setContentViewFitsSystemWindows 会先对 view 执行 view.setFitsSystemWindows(true)，再 setContentView
     */
    public View setContentViewFitsSystemWindows(View view) {
        setViewFitsSystemWindows(view);
        // Goes through the overridden setContentView, so the default background is still added.
        setContentView(view);
        return view;
    }

    public void setViewFitsSystemWindows(View view) {
        if (view != null) {
            view.setFitsSystemWindows(true);
        }
    }

    /**
     * Returns false without posting after destroy; otherwise it returns the Handler's own post
     * result.
     */
    public final boolean postInUIHandler(Runnable r) {
        if (mDestroyed) {
            return false;
        }
        return mUIHandler.post(r);
    }

    public final boolean postDelayedInUIHandler(Runnable r, long delay) {
        if (mDestroyed) {
            return false;
        }
        return mUIHandler.postDelayed(r, delay);
    }

    /**
     * Messages sent this way are delivered to customHandleMessage on the main thread.
     */
    public final boolean sendMessageInUIHandler(Message msg) {
        if (mDestroyed) {
            return false;
        }
        return mUIHandler.sendMessage(msg);
    }

    public final boolean sendMessageDelayedInUIHandler(Message msg, long delay) {
        if (mDestroyed) {
            return false;
        }
        return mUIHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * The remove helpers work even after destroy, since they only take work off the queue.
     */
    public final void removeCallbacksInUIHandler(Runnable r) {
        mUIHandler.removeCallbacks(r);
    }

    public final void removeMessagesInUIHandler(int what, Object object) {
        mUIHandler.removeMessages(what, object);
    }

    public final void removeMessagesInUIHandler(int what) {
        mUIHandler.removeMessages(what);
    }

    public final void removeCallbacksAndMessagesInUIHandler(Object token) {
        mUIHandler.removeCallbacksAndMessages(token);
    }

    /**
     * The returned Message targets mUIHandler, so it ends up in customHandleMessage.
     */
    public final Message obtainMessageWithUIHandler() {
        return mUIHandler.obtainMessage();
    }

    public final Message obtainMessageWithUIHandler(int what) {
        return mUIHandler.obtainMessage(what);
    }

    /**
     * Reuses an existing dialog by updating its cancelable flag and message; otherwise it creates
     * and shows a new one.
     */
    private void showProgressDialogImpl(CharSequence message, boolean cancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.setMessage(message);
        } else {
            mProgressDialog = LoadingProgressDialog.show(this, message, cancelable);
        }
    }

    /**
     * Without a message argument, an existing dialog keeps its current text.
     */
    private void showProgressDialogImpl(boolean cancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.setCancelable(cancelable);
        } else {
            mProgressDialog = LoadingProgressDialog.show(this, cancelable);
        }
    }

    /**
     * Cleared after dismiss so the next show call creates a fresh dialog.
     */
    private void dismissProgressDialogImpl() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public final void showProgressDialog(CharSequence message,boolean cancelable) {
        // Runs immediately when the caller is already on the main looper. Otherwise the work is
        // posted, so it is asynchronous and silently dropped once the activity is destroyed.
        if (Looper.myLooper() == mUIHandler.getLooper()) {
            showProgressDialogImpl(message,cancelable);
        } else {
            postInUIHandler(() -> showProgressDialogImpl(message,cancelable));
        }
    }

    public final void showProgressDialog(boolean cancelable) {
        if (Looper.myLooper() == mUIHandler.getLooper()) {
            showProgressDialogImpl(cancelable);
        } else {
            postInUIHandler(() -> showProgressDialogImpl(cancelable));
        }
    }

    public final void dismissProgressDialog() {
        if (Looper.myLooper() == mUIHandler.getLooper()) {
            dismissProgressDialogImpl();
        } else {
            postInUIHandler(() -> dismissProgressDialogImpl());
        }
    }

    /**
     * Toasts are keyed by this activity's hashCode, the same code registered in onCreate and
     * removed in onDestroy.
     */
    public final void showToastShort(CharSequence message) {
        MyToastManager.getInstance().showToastShort(this.hashCode(), message);
    }

    public final void showToastShort(int message) {
        MyToastManager.getInstance().showToastShort(this.hashCode(), message);
    }

    public final void showToastLong(CharSequence message) {
        MyToastManager.getInstance().showToastLong(this.hashCode(), message);
    }

    public final void showToastLong(int message) {
        MyToastManager.getInstance().showToastLong(this.hashCode(), message);
    }

    /**
     * Hides the current fragment and adds the destination in one back-stack entry named tag, so
     * popping that entry removes the destination and shows currFragment again. The return value is
     * that entry's transaction id.
     */
    public int addFragmentToStack(Fragment currFragment, Fragment destFragment, @IdRes int containerViewId, String tag, boolean allowingStateLoss) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(currFragment);
        ft.add(containerViewId, destFragment, tag);
        ft.addToBackStack(tag);
        if (allowingStateLoss) {
            // commitAllowingStateLoss may run after onSaveInstanceState, while commit() throws
            // IllegalStateException in that state.
            return ft.commitAllowingStateLoss();
        } else {
            return ft.commit();
        }
    }

    public int addFragmentToStack(Fragment destFragment, @IdRes int containerViewId, String tag, boolean allowingStateLoss) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(containerViewId, destFragment, tag);
        ft.addToBackStack(tag);
        if (allowingStateLoss) {
            return ft.commitAllowingStateLoss();
        } else {
            return ft.commit();
        }
    }

    /**
     * Without addToBackStack, commit returns a negative number, the back key does not undo this
     * add, and onBackPressed never consults this fragment.
     */
    public int addFragment(Fragment destFragment, @IdRes int containerViewId, String tag, boolean allowingStateLoss) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(containerViewId, destFragment, tag);
        if (allowingStateLoss) {
            return ft.commitAllowingStateLoss();
        } else {
            return ft.commit();
        }
    }

    /**
     * replace removes every fragment currently in the container before adding destFragment.
     */
    public int replaceFragment(Fragment destFragment, @IdRes int containerViewId, String tag, boolean allowingStateLoss) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(containerViewId, destFragment, tag);
        if (allowingStateLoss) {
            return ft.commitAllowingStateLoss();
        } else {
            return ft.commit();
        }
    }

    /**
     * remove the target fragment without pop.
     *
     * @param tag of the fragment
     */
    public void removeFragmentNotPop(String tag) {
        // Any back-stack entry named tag is left in place; only the fragment is removed.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            //don't addToBackStack
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    public void hideFragmentByTag(String tag) {
        Fragment fragment = findFragmentByTag(tag);
        if (null != fragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.hide(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    public void showFragmentByTag(String tag) {
        Fragment fragment = findFragmentByTag(tag);
        if (null != fragment) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * 立刻add 并执行Fragment
     */
    public void addFragmentNow(Fragment fragment, @IdRes int containerViewId, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(containerViewId, fragment, tag);
        // commitNow runs the add synchronously and cannot be combined with addToBackStack; it
        // throws if state has already been saved.
        ft.commitNow();
    }

    /**
     * remove the target fragment.
     *
     * @param tag of the fragment
     */
    public void removeFragment(String tag) {
        // Removes the fragment, then pops the top back-stack entry only if its name equals tag.
        // Example: with entries ["a","b"], removeFragment("b") removes fragment b and pops "b",
        // while removeFragment("a") only removes fragment a and leaves entry "a".
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            //don't addToBackStack
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                String topTag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
                if (tag.equals(topTag)) {
                    // Exceptions from popBackStack are swallowed, so the removal stays committed
                    // even if the pop fails.
                    try {
                        getSupportFragmentManager().popBackStack();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    /**
     * Same remove-then-pop-if-on-top sequence as removeFragment, with custom animations set to 0,
     * meaning no animation resource.
     */
    public void removeFragmentCleanAnimation(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            //don't addToBackStack
            ft.remove(fragment);
            ft.setCustomAnimations(0, 0);
            ft.commitAllowingStateLoss();
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                String topTag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
                if (tag.equals(topTag)) {
                    try {
                        getSupportFragmentManager().popBackStack();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    protected void addRootViewDefaultBg() {
        // The default getBgColor of 0 leaves the root view's background untouched.
        if (getBgColor() != 0) {
            View rootView = getRootView();
            if (rootView != null) {
                rootView.setBackgroundColor(getBgColor());
            }
        }
    }

    /**
     * 获取 Activity 的 rootView ： android.R.id.content
     */
    protected View getRootView() {
        // The first child of the content frame is the root of the view passed to setContentView;
        // it is null before any content is set.
        ViewGroup view = findViewById(android.R.id.content);
        return view.getChildAt(0);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so finish() is called there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishActivityEvent event) {
        if (event == null) {
            return;
        }
        // The checks run in order and the first one that matches finishes the activity. Example: a
        // specified-tag event whose tags include "login" finishes only activities whose
        // getFinishTag returns "login".
        if (event.isFinishAll()) {
            finish();
            return;
        }

        // With the default empty getFinishTag, an activity is finished by empty-tag events and is
        // never matched by a specified-tag event that lacks the empty tag.
        if (event.isFinishAllEmptyTag() && TextUtils.isEmpty(getFinishTag())) {
            finish();
            return;
        }

        if (event.isFinishSpecifiedTag() && event.containsSpecifiedFinishTag(getFinishTag())) {
            finish();
            return;
        }

        if (event.isFinishAllExcludedTag() && !event.containsExcludedFinishTag(getFinishTag())) {
            finish();
            return;
        }
    }

    /**
     * Override to return a tag so that FinishActivityEvent can target or exclude this activity.
     */
    protected String getFinishTag() {
        return "";
    }

    /**
     * Unchecked: a wrong view type fails with ClassCastException where the result is
     * assigned.
     */
    protected <V extends View> V $(@IdRes int resId) {
        return findViewById(resId);
    }

    /**
     * A null view is ignored, so callers can pass the result of $ without checking it.
     */
    protected <V extends View> void $click(V v, View.OnClickListener onClickListener) {
        if (null != v) {
            v.setOnClickListener(onClickListener);
        }
    }

    /**
     * Implemented by fragments; onBackPressed asks it only when that fragment's tag names the top
     * back-stack entry.
     */
    public interface BackKeyPressedListener {
        boolean onBackKeyPressed();
    }
}
