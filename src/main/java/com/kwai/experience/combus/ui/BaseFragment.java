/*
 * Base fragment hosted by a BaseFragmentActivity. Subclasses supply the root view and initialise
 * it; onCreateView stores the root, sets its clickability, reopens the handler and then calls
 * initViews. A main-looper Handler delivers messages to customHandleMessage and refuses posts from
 * onDestroyView until the next onCreateView. Progress dialogs are delegated to the host activity,
 * and a visibility flag follows resume, pause and setUserVisibleHint.
 */
package com.kwai.experience.combus.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.experience.combus.base.GlobalRefWatcher;
import com.squareup.leakcanary.RefWatcher;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class BaseFragment extends RxFragment implements BaseFragmentActivity.BackKeyPressedListener {

    protected BaseFragmentActivity mActivity;
    protected View mLayoutRootView = null;
    private boolean mDestroyView = false;
    /**
     * Set by onResume, onPause and setUserVisibleHint; whichever ran last wins.
     */
    protected boolean mVisibleToUser = false;
    private final Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            customHandleMessage(msg);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseFragmentActivity; any other activity makes this cast throw
        // ClassCastException.
        mActivity = (BaseFragmentActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayoutRootView = createLayoutView(inflater, container, savedInstanceState);
        if (mLayoutRootView != null) {
            // A clickable root by default consumes touches that would otherwise fall through to
            // views beneath the fragment.
            mLayoutRootView.setClickable(getClickable());
        }
        // Reset here because the same fragment can get a new view after onDestroyView, and the
        // handler must accept posts again.
        mDestroyView = false;
        // Runs after mLayoutRootView is set, so subclasses can look up views with $ or
        // findViewById.
        initViews();
        return mLayoutRootView;
    }

    public abstract View createLayoutView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public abstract void initViews();

    public boolean getClickable() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mVisibleToUser = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mVisibleToUser = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDestroyView = true;
        // Drops pending runnables and messages so none touches the torn-down view.
        mUIHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When a RefWatcher is configured, the destroyed fragment is handed to it to be watched
        // for leaks.
        RefWatcher refWatcher = GlobalRefWatcher.getRefWatcher();
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
    }

    public BaseFragmentActivity getBaseFragmentActivity() {
        return mActivity;
    }

    /**
     * True only while attached to an activity that is not finishing.
     */
    public boolean isValid() {
        if (getActivity() != null) {
            return !getActivity().isFinishing();
        } else {
            return false;
        }
    }

    /**
     * Returns false without queuing between onDestroyView and the next onCreateView.
     */
    public final boolean postInUIHandler(Runnable r) {
        if (!mDestroyView)
            return mUIHandler.post(r);
        return false;
    }

    public final boolean postDelayedInUIHandler(Runnable r, long delayMillis) {
        if (!mDestroyView)
            return mUIHandler.postDelayed(r, delayMillis);
        return false;
    }

    public final boolean sendMessageInUIHandler(Message msg) {
        if (!mDestroyView) {
            return mUIHandler.sendMessage(msg);
        }
        return false;
    }

    public final boolean sendMessageDelayedInUIHandler(Message msg, long delayMillis) {
        if (!mDestroyView)
            return mUIHandler.sendMessageDelayed(msg, delayMillis);
        return false;
    }

    /**
     * Unlike the other send methods, the Handler's result is discarded.
     */
    public final void sendEmptyMessageInUIHandler(int what) {
        if (!mDestroyView) {
            mUIHandler.sendEmptyMessage(what);
        }
    }

    public final void sendDelayedEmptyMessageInUIHandler(int what, long delayMillis) {
        if (!mDestroyView) {
            mUIHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    public final void removeMessageInUIHandler(int what) {
        mUIHandler.removeMessages(what);
    }

    /**
     * Same as removeCallbacksAndMessagesInUIHandler; a null token clears everything queued.
     */
    public final void removeCallbacksAndMessages(Object token) {
        mUIHandler.removeCallbacksAndMessages(token);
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

    protected void customHandleMessage(Message msg) {
        // child fragment do something
    }

    public final void showProgressDialog(final CharSequence message, final boolean cancelable) {
        // Ignored until onAttach has stored the host.
        if (mActivity != null) {
            mActivity.showProgressDialog(message, cancelable);
        }
    }

    public final void showProgressDialog(final boolean cancelable) {
        if (mActivity != null) {
            mActivity.showProgressDialog(cancelable);
        }
    }

    public final void dismissProgressDialog() {
        if (mActivity != null) {
            mActivity.dismissProgressDialog();
        }
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean isTopStack() {
        //fragment是否在任务栈顶
        return false;
    }

    public <T extends View> T findViewById(int id) {
        // Throws NullPointerException if called before onCreateView or when createLayoutView
        // returned null; $ returns null instead.
        return mLayoutRootView.findViewById(id);
    }

    /**
     * 便于简化寻找view操作
     */
    protected <V extends View> V $(@IdRes int id) {
        return mLayoutRootView != null ? mLayoutRootView.findViewById(id) : null;
    }

    /**
     * 便于简化寻找view操作绑定点击事件
     */
    protected <V extends View> void $click(V v, View.OnClickListener listener) {
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * 该方法需要实现唯一
     */
    public String getPageId() {
        return "";
    }

    @Override
    public boolean onBackKeyPressed() {
        // Answers true for every fragment that does not override it.
        return true;
    }
}
