/*
 * Base activity shared by the app's screens. It registers with the event bus and the toast manager
 * in onCreate and undoes both in onDestroy, reports how long each resume lasted when paused, and
 * gives the root view a default background whenever content is set. A main-looper Handler routes
 * messages to customHandleMessage and refuses new posts once the activity is destroyed; the
 * progress dialog is created, updated and dismissed only on that looper, with calls from other
 * threads posted there. A FinishActivityEvent closes the screen according to its finish tag.
 */
package com.kwai.experience.combus.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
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
import com.trello.rxlifecycle2.components.RxActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends RxActivity {

    /**
     * Set in onDestroy; once true, every post and send below returns false without queuing.
     */
    private boolean mDestroyed = false;
    /**
     * Bound to the main looper, so handleMessage and posted runnables always run on the UI thread
     * whatever thread queues them.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            customHandleMessage(msg);
        }
    };
    /**
     * elapsedRealtime at the last onResume, used by onPause to measure the visible span.
     */
    private long mResumeTime;

    private LoadingProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusProxy.register(this);
        // This screen's toasts (keyed by hashCode) show while it exists.
        MyToastManager.getInstance().addActivityUniqueCode(hashCode());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 恢复状态时的异常直接忽略
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses elapsedRealtime, which keeps counting during deep sleep and is not changed by
        // wall-clock adjustments.
        mResumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();

        HashMap<String, String> map = new HashMap<>();
        long current = SystemClock.elapsedRealtime();
        // Example: resumed at 10000 ms and paused at 12500 ms gives "2500" under the APP_DURATION
        // key of an APP_DURATION event.
        current = Math.abs(current - mResumeTime);
        map.put(StatisticsKey.APP_DURATION, String.valueOf(current));
        StatisticUtils.onEvent(StatisticsKey.APP_DURATION, map);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Marked destroyed before cleanup so nothing new can be queued on the handler.
        mDestroyed = true;

        EventBusProxy.unregister(this);
        MyToastManager.getInstance().removeActivityUniqueCode(hashCode());
        // onDestroy runs on the main looper, so the dialog is dismissed at once rather than
        // posted, which the destroyed flag would refuse.
        dismissProgressDialog();
        // A null token removes every pending runnable and message, so none runs after destruction.
        mUIHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 设置默认根布局颜色
     */
    protected void addRootViewDefaultBg() {
        // A color of 0 means no default background, so the root keeps whatever its layout sets.
        if (getBgColor() != 0) {
            View rootView = getRootView();
            if (rootView != null) {
                rootView.setBackgroundColor(getBgColor());
            }
        }
    }

    /**
     * 获取App界面的根布局, 注意此根布局并非Activity窗体本身的根布局.
     * {@link android.R.id#content}是Activity根布局的id
     *
     * @return App界面根布局，没有为null.
     */
    protected View getRootView() {
        // Returns the first child of the content frame, the view given to setContentView, or null
        // when nothing has been set yet.
        ViewGroup contentView = findViewById(android.R.id.content);
        return contentView.getChildAt(0);
    }

    /**
     * 设置根布局，并使其适配系统窗口
     */
    public View setContentViewFitsSystemWindows(int layoutResID) {
        // Inflated with a null parent, so layout params from the XML root are not applied before
        // setContentView.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        return setContentViewFitsSystemWindows(view);
    }

    public View setContentViewFitsSystemWindows(View view) {
        // Flagged before it is attached, then setContentView paints the default background.
        setViewFitsSystemWindows(view);
        setContentView(view);
        return view;
    }

    /**
     * 设置视图适配系统窗口
     */
    protected void setViewFitsSystemWindows(View view) {
        if (view != null) {
            view.setFitsSystemWindows(true);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // All three setContentView overloads end this way so the default background is applied to
        // the new root.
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
     * An empty tag makes the activity a target of finish-all-empty-tag events; subclasses return
     * their own tag to opt out or be targeted by name.
     */
    protected String getFinishTag() {
        return "";
    }

    protected void customHandleMessage(Message msg) {
        // child activity do something
    }

    @ColorInt
    protected int getBgColor() {
        //配置默认根布局颜色
        return 0;
    }

    /**
     * 该方法需要实现唯一
     */
    public String getPageId() {
        return "";
    }

    /**
     * Returns false without queuing once destroyed; otherwise returns the Handler's own result.
     */
    public final boolean postInUIHandler(Runnable r) {
        if (!mDestroyed)
            return mUIHandler.post(r);
        return false;
    }

    public final boolean postDelayedInUIHandler(Runnable r, long delayMillis) {
        if (!mDestroyed)
            return mUIHandler.postDelayed(r, delayMillis);
        return false;
    }

    public final boolean sendMessageInUIHandler(Message msg) {
        if (!mDestroyed)
            return mUIHandler.sendMessage(msg);
        return false;
    }

    public final boolean sendMessageDelayedInUIHandler(Message msg, long delayMillis) {
        if (!mDestroyed)
            return mUIHandler.sendMessageDelayed(msg, delayMillis);
        return false;
    }

    public final void removeCallbacksInUIHandler(Runnable r) {
        mUIHandler.removeCallbacks(r);
    }

    public final void removeMessagesInUIHandler(int what, Object object) {
        mUIHandler.removeMessages(what, object);
    }

    public final void removeCallbacksAndMessagesInUIHandler(Object token) {
        mUIHandler.removeCallbacksAndMessages(token);
    }

    public final Message obtainMessageWithUIHandler() {
        return mUIHandler.obtainMessage();
    }

    public final Message obtainMessageWithUIHandler(int what) {
        return mUIHandler.obtainMessage(what);
    }

    /**
     * Reuses a showing dialog by updating its cancelable flag and message, so repeated calls never
     * stack dialogs.
     */
    private void showProgressDialogImpl(final CharSequence message, final boolean cancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.setCancelable(cancelable);
            mProgressDialog.setMessage(message);
        } else {
            mProgressDialog = LoadingProgressDialog.show(this, message, cancelable);
        }
    }

    private void showProgressDialogImpl(boolean cancelable) {
        if (mProgressDialog != null) {
            mProgressDialog.setCancelable(cancelable);
        } else {
            mProgressDialog = LoadingProgressDialog.show(this, cancelable);
        }
    }

    private void dismissProgressDialogImpl() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Cleared so the next show creates a new dialog.
            mProgressDialog = null;
        }
    }

    public final void showProgressDialog(final CharSequence message, final boolean cancelable) {
        // Runs at once on the main thread; elsewhere it is posted, and dropped if the activity is
        // already destroyed.
        if (Looper.myLooper() == mUIHandler.getLooper()) {
            showProgressDialogImpl(message, cancelable);
        } else {
            postInUIHandler(() -> showProgressDialogImpl(message, cancelable));
        }
    }

    public final void showProgressDialog(final boolean cancelable) {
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
            postInUIHandler(this::dismissProgressDialogImpl);
        }
    }

    public final void showToastShort(int resId) {
        // The activity's hashCode ties each toast to the code registered in onCreate.
        MyToastManager.getInstance().showToastShort(hashCode(), resId);
    }

    public final void showToastShort(CharSequence message) {
        MyToastManager.getInstance().showToastShort(hashCode(), message);
    }

    public final void showToastLong(int resId) {
        MyToastManager.getInstance().showToastLong(hashCode(), resId);
    }

    public final void showToastLong(CharSequence message) {
        MyToastManager.getInstance().showToastLong(hashCode(), message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishActivityEvent event) {
        if (event == null) {
            return;
        }

        // Checked in order and the first matching case finishes: finish all; finish-empty-tag when
        // this tag is empty; specified tags that include this tag; or excluded tags that do not
        // include it.
        if (event.isFinishAll()) {
            finish();
        } else if (event.isFinishAllEmptyTag() && TextUtils.isEmpty(getFinishTag())) {
            finish();
        } else if (event.isFinishSpecifiedTag() && event.containsSpecifiedFinishTag(getFinishTag())) {
            finish();
        } else if (event.isFinishAllExcludedTag() && !event.containsExcludedFinishTag(getFinishTag())) {
            finish();
        }
    }

    /**
     * 便于简化寻找view操作
     */
    protected <V extends View> V $(@IdRes int id) {
        // Unchecked: a wrong V fails with ClassCastException where the result is assigned.
        return findViewById(id);
    }

    /**
     * 便于简化寻找view操作绑定点击事件
     */
    protected <V extends View> void $click(V v, View.OnClickListener listener) {
        // A null view is skipped, so a missing id does not throw here.
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }
}
