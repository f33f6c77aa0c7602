/*
 * An invisible, zero-width, full-height window added to the activity through WindowManager, which
 * infers the soft keyboard's height from its own height changes. attach adds it and detach removes
 * it. While it is attached, each resize reaches onSizeChanged, which compares the new height with
 * the usable screen height. onSizeChanged then tells the listener whether the keyboard is showing
 * and how tall it is, and passes the height to a filter that keeps one process-wide value saved in
 * preferences. getSoftKeyboardHeight reads that value and falls back to a default when it is too
 * small.
 */
package com.kwai.chat.components.commonview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.commonview.CommonViewLogLevelControl;
import com.kwai.chat.components.commonview.R;
import com.kwai.chat.components.mylogger.LogLevelControlManager;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.chat.components.utils.DisplayUtils;
import com.kwai.chat.components.utils.PreferenceUtils;

/**
 * 新建一个空的view
 * <p/>
 * 放在底部键盘按钮上面 根据系统方法监听软件盘的高度 用来管理键盘的收起和显示
 */
public class SoftKeyboardMonitorView extends View {

    private static final String TAG = "SoftKeyboardMonitorView";
    private static final String PREF_KEY_KEBOARD_HEIGHT = "pref_s_key_keboard_height";

    /**
     * Shared by all instances; -1 means not yet read from preferences, which the first constructor
     * does.
     */
    private static int sSoftKeyboardHeight = -1;
    private static int sSoftKeyboardMinHeight = GlobalData.app().getResources().getDimensionPixelSize(R.dimen.keyboard_min_height);
    private static int sSoftKeyboardDefaultHeight = GlobalData.app().getResources().getDimensionPixelSize(R.dimen.keyboard_default_height);
    /**
     * These screen metrics are computed once, when the class loads, from the application context,
     * and are not refreshed later.
     */
    private static int sExcludeStatusBarWindownHeight = AndroidUtils.getRealScreenHeight(GlobalData.app()) - AndroidUtils.getStatusBarHeight(GlobalData.app());
    private static Pair<Boolean, Integer> sNavigationBarData = new Pair<>(AndroidUtils.hasNavBar(GlobalData.app()), AndroidUtils.getNavigationBarHeight(GlobalData.app()));

    private Activity mActivity;
    private WindowManager mWindowManager;
    private SoftKeyboardChangeListener mListener;
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * When false, onSizeChanged reports and records nothing.
     */
    private boolean mIsCareSoftKeyboardHeightChange = true;
    /**
     * The height change from the previous handled resize; a later growth smaller than it is
     * treated as the keyboard changing size rather than closing.
     */
    private int mLastDeltaHeight = 0;
    private int mTempKeyboardHeight = 0;

    public SoftKeyboardMonitorView(Activity activity) {
        super(activity);
        this.mActivity = activity;

        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        // Zero width keeps the window invisible, while the MATCH_PARENT height lets its height
        // follow the space left above the keyboard.
        mLayoutParams.width = 0;
        mLayoutParams.x = 0;
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        //设置窗口类型
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        //不获取焦点、不接收触摸事件，也不影响输入法
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        //设置窗口图像格式
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        //设置窗口重心
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Resized, not panned, so the keyboard always changes the window's height.
        mLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        //read keyboardHeight from preference
        if (sSoftKeyboardHeight == -1) {
            // A missing preference yields 0, so getSoftKeyboardHeight returns the default whenever
            // the minimum height is positive.
            sSoftKeyboardHeight = PreferenceUtils.getDefaultInt(mActivity, PREF_KEY_KEBOARD_HEIGHT, 0);
        }
    }

    public void setCareSoftKeyboardHeightChange(boolean careSoftKeyboardHeightChange) {
        mIsCareSoftKeyboardHeightChange = careSoftKeyboardHeightChange;
    }

    /**
     * Exceptions, such as removing a view that is not attached, are ignored so detach and attach
     * can be called in any state.
     */
    private void removeSelfFromWindowManager() {
        try {
            mWindowManager.removeViewImmediate(this);
        } catch (Exception ignore) {
        }
    }

    /**
     * 将自己添加到windowmanager当中去使view开始计算窗口的大小
     */
    public void attach() {
        if (LogLevelControlManager.enableDebugLog(CommonViewLogLevelControl.NAME)) {
            MyLog.d(TAG + " attach()");
        }
        // Removing first keeps a repeated attach from adding the view twice.
        removeSelfFromWindowManager();
        mWindowManager.addView(this, mLayoutParams);
    }

    /**
     * 将自己从windowmanager当中去使销毁view
     */
    public void detach() {
        if (LogLevelControlManager.enableDebugLog(CommonViewLogLevelControl.NAME)) {
            MyLog.d(TAG + " detach()");
        }
        removeSelfFromWindowManager();
    }

    public void setSoftKeyboardChangeListener(SoftKeyboardChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boolean isNavigationBarShown = AndroidUtils.isNavigationBarShown(mActivity);
        if (LogLevelControlManager.enableDebugLog(CommonViewLogLevelControl.NAME)) {
            MyLog.d(TAG + " onSizeChanged, h=" + h + ", oldh=" + oldh + ", isCare=" + mIsCareSoftKeyboardHeightChange + ", sSoftKeyboardHeight=" + sSoftKeyboardHeight + ",mLastDeltaHeight=" + mLastDeltaHeight + ", sExcludeStatusBarWindownHeight=" + sExcludeStatusBarWindownHeight + ", isNavigationBarShown=" + isNavigationBarShown + ", navigationBarHeight=" +  String.valueOf(sNavigationBarData.second));
        }

        // The usable height is the real screen height minus the status bar, and minus the
        // navigation bar when the device has one and it is showing.
        int windowAvailableHeight = sExcludeStatusBarWindownHeight;
        if (sNavigationBarData.first && isNavigationBarShown) {
            windowAvailableHeight -= sNavigationBarData.second;
        }

        // An oldh of 0 is the first layout after attach; it is skipped because there is no earlier
        // height to compare.
        if (mIsCareSoftKeyboardHeightChange && oldh > 0) {
            int deltaHeight = Math.abs(h - oldh);

            //处理底部导航键被菜单键屏蔽的特殊情形
            if (sNavigationBarData.first && deltaHeight == sNavigationBarData.second) {
                if (LogLevelControlManager.enableDebugLog(CommonViewLogLevelControl.NAME)) {
                    MyLog.d(TAG + " onSizeChanged navigation bar changed, ignore.");
                }
                return;
            }

            // The keyboard height is the usable height minus the current window height, e.g. 2000
            // - 1200 = 800. The raw change is used only when the usable height is not positive.
            int keyboardHeight = deltaHeight;
            if (windowAvailableHeight > 0) {
                keyboardHeight = windowAvailableHeight - h;
            }
            if (LogLevelControlManager.enableDebugLog(CommonViewLogLevelControl.NAME)) {
                MyLog.d(TAG + " windowAvailableHeight=" + windowAvailableHeight + ", changeHeight=" + keyboardHeight);
            }

            if (h < oldh) { //键盘显示
                if (mListener != null) {
                    mListener.onSoftKeyboardVisibilityChange(true, keyboardHeight);
                    if (LogLevelControlManager.enableDebugLog(CommonViewLogLevelControl.NAME)) {
                        MyLog.d(TAG + " h < oldh maybe secondChange. isVisible " + keyboardHeight);
                    }

                    mTempKeyboardHeight = keyboardHeight;
                }
            } else if (h > oldh) {//键盘隐藏
                //进行键盘高度二次变化时，最后总是会被隐藏，这时候高度值
                //要比第一次键盘显示后的差值小真对这种情况进行特殊处理
                if (mListener != null) {
                    // A growth smaller than the last change is read as the keyboard shrinking
                    // while still open, so it is reported as showing with the new height.
                    if (deltaHeight < mLastDeltaHeight) {
                        mListener.onSoftKeyboardVisibilityChange(true, keyboardHeight);
                        mTempKeyboardHeight = keyboardHeight;
                        if (LogLevelControlManager.enableDebugLog(CommonViewLogLevelControl.NAME)) {
                            MyLog.d(TAG + "h > oldh maybe secondChange. isNotVisible " + keyboardHeight);
                        }
                    }
                    else {
                        mListener.onSoftKeyboardVisibilityChange(false, 0);
                        if (LogLevelControlManager.enableDebugLog(CommonViewLogLevelControl.NAME)) {
                            MyLog.d(TAG + "h > oldh isNotVisible, is 0");
                        }
                    }
                }
            }
            // On a hide the computed height is passed too, and any value not above the minimum is
            // dropped inside.
            updateSoftKeyboardHeight(keyboardHeight);
            mLastDeltaHeight = deltaHeight;
        }
    }

    /**
     * 获取软键盘高度，用于异常情况下复用
     */
    public int getTempKeyboardHeight() {
        return mTempKeyboardHeight;
    }

    /**
     * Returns the default while the stored height is below the minimum, including the 0 read when
     * nothing was saved.
     */
    public static int getSoftKeyboardHeight() {
        if (sSoftKeyboardHeight < sSoftKeyboardMinHeight) {
            return sSoftKeyboardDefaultHeight;
        }
        return sSoftKeyboardHeight;
    }

    /**
     * Unlike updateSoftKeyboardHeight, this accepts any value above the minimum without checking
     * how close it is to the default.
     */
    public static void setSoftKeyboardHeight(int softKeyboardHeight) {
        if (softKeyboardHeight > sSoftKeyboardMinHeight) {
            sSoftKeyboardHeight = softKeyboardHeight;
            PreferenceUtils.setDefaultInt(GlobalData.app(), PREF_KEY_KEBOARD_HEIGHT, sSoftKeyboardHeight);
        }
    }

    /**
     * 高度有效且与默认高度相差不超过50dp时，更新并保存软键盘高度
     */
    private static void updateSoftKeyboardHeight(int softKeyboardHeight) {
        // Accepts a height that is above the minimum, differs from the stored one and, when the
        // minimum is positive, lies within 50dp of the default. Example: with a default of 800 px
        // at a density where 50dp is 150 px, it accepts 650 to 950, so 1000 is discarded.
        if (softKeyboardHeight > sSoftKeyboardMinHeight) {
            if (softKeyboardHeight == sSoftKeyboardHeight) {
                return;
            }
            if (sSoftKeyboardMinHeight > 0) {
                if (Math.abs(softKeyboardHeight - sSoftKeyboardDefaultHeight) > DisplayUtils.dip2px(GlobalData.app(), 50)) {
                    return;
                }
            }
            sSoftKeyboardHeight = softKeyboardHeight;
            PreferenceUtils.setDefaultInt(GlobalData.app(), PREF_KEY_KEBOARD_HEIGHT, sSoftKeyboardHeight);
        }
    }

    /**
     * 使用SoftKeyboardMonitorView监听软件盘的高度，每当软件盘的弹出状态和大小变化时触发回调
     * 监听期间不要在AndroidManifest.xml里的activity中设置android:windowSoftInputMode="adjustResize",
     * 否则无效
     */
    public interface SoftKeyboardChangeListener {
        /**
         * @param isShowing   true代表软件盘弹出，false代表软件盘隐藏
         * @param keyboardHeight 代表了当前软件盘的高度
         */
        void onSoftKeyboardVisibilityChange(boolean isShowing, int keyboardHeight);
    }
}
