/*
 * Resizes an activity's root content view to fit the visible window while the soft keyboard is
 * shown, and records the keyboard's height across launches. assistActivity attaches a global
 * layout listener to the view. On each layout where the visible height has changed, the listener
 * compares it with the height first measured. If more than a quarter is hidden, the keyboard
 * counts as shown: the view shrinks to the visible height and the keyboard height may be stored.
 * Otherwise the first height is restored. The static heights are shared by all instances and are
 * read from resources and preferences when the class loads, so GlobalData.app() must already be
 * available then.
 */
package com.kwai.chat.components.commonview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.LogLevelControlManager;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.AndroidUtils;
import com.kwai.chat.components.utils.DisplayUtils;
import com.kwai.chat.components.utils.PreferenceUtils;

/**
 * 软键盘弹出和收起时，根据可见区域调整ContentView的高度，并记录软键盘高度
 */
public class AndroidBug5497Workaround {
    private static final String PREF_KEY_KEBOARD_HEIGHT = "pref_s_key_keboard_height";
    /**
     * All three static values are read once, when the class is first loaded.
     */
    private static int sSoftKeyboardMinHeight = GlobalData.app().getResources().getDimensionPixelSize(R.dimen
            .keyboard_min_height); // 键盘高度最小值
    private static int sSoftKeyboardDefaultHeight = GlobalData.app().getResources().getDimensionPixelSize(R.dimen
            .keyboard_default_height); // 键盘高度默认值
    /**
     * The height saved last time, or -1 if none was measured yet; getSoftKeyboardHeight then
     * returns the default.
     */
    private static int sSoftKeyboardHeight = PreferenceUtils.getDefaultInt(GlobalData.app(), PREF_KEY_KEBOARD_HEIGHT, -1);
    /**
     * -1 means not yet read; it is filled in lazily from the first activity or from the
     * application.
     */
    private static int sStatusBarHeight = -1;

    public interface LayoutHeightChangeListener {
        /**
         * 如果软键盘弹起/收回导致ContentView大小变化，会回调该方法。注意Layout变化的前后分别有一个回调方法
         *
         * @param oldHeight        ContentView变化前高度
         * @param newHeight        ContentView变化后高度
         */
        void onLayoutHeightChangeBeforeRequestLayout(int oldHeight, int newHeight);
        void onLayoutHeightChangeAfterRequestLayout(int oldHeight, int newHeight);
    }

    private View childOfContent;
    /**
     * Starts at 0, so the first layout always counts as a change.
     */
    private int usableHeightPrevious;
    /**
     * Taken once, at the first global layout, as the full height without a keyboard; it is not
     * changed afterwards.
     */
    private int contentHeight;
    private FrameLayout.LayoutParams frameLayoutParams;
    private LayoutHeightChangeListener layoutHeightChangeListener;
    private boolean isfirst = true;
    private boolean isTranslusentStatus = false;

    private AndroidBug5497Workaround(Activity activity,
                                     LayoutHeightChangeListener layoutHeightChangeListener) {
        if (sStatusBarHeight == -1) {
            sStatusBarHeight = AndroidUtils.getStatusBarHeight(activity);
        }
        // With a translucent status bar the content reaches under it, but the visible frame starts
        // below it, so the measured usable height is one status bar short.
        isTranslusentStatus = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        this.layoutHeightChangeListener = layoutHeightChangeListener;
        FrameLayout content = activity.findViewById(android.R.id.content);
        //需要调整的子视图
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        if (isfirst) {
                            contentHeight = childOfContent.getHeight();
                            isfirst = false;
                        }
                        possiblyResizeChildOfContent();
                    }
                });
        frameLayoutParams = (FrameLayout.LayoutParams)
                childOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (LogLevelControlManager.enableDebugLog(CommonViewLogLevelControl.NAME)) {
            MyLog.d("usableHeightNow=" + usableHeightNow
                            + ", usableHeightPrevious=" + usableHeightPrevious
                            + ", contentHeight=" + contentHeight
                            + ", isTranslusentStatus=" + isTranslusentStatus
            );
        }

        if (usableHeightNow != usableHeightPrevious) {
            // Example: contentHeight 1920, usable 1100, so 820 is hidden; 820 > 480, so height
            // becomes 1100. With a translucent status bar of 72, height becomes 1172 and 748 is
            // offered as the keyboard height.
            int keyboardHeight = contentHeight - usableHeightNow;
            int oldHeight = frameLayoutParams.height;
            // Any loss up to a quarter of the content height is treated as the keyboard being
            // hidden, and the full height is put back.
            if (keyboardHeight > (contentHeight / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightNow;
                if (isTranslusentStatus) {
                    frameLayoutParams.height = frameLayoutParams.height + sStatusBarHeight;
                    updateSoftKeyboardHeight(keyboardHeight - sStatusBarHeight);
                } else {
                    updateSoftKeyboardHeight(keyboardHeight);
                }
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = contentHeight;
            }

            // Listeners are called only when the height really changed, once before and once
            // after requestLayout.
            if (oldHeight != frameLayoutParams.height) {
                if (layoutHeightChangeListener != null) {
                    layoutHeightChangeListener.onLayoutHeightChangeBeforeRequestLayout(oldHeight, frameLayoutParams.height);
                }
            }

            // Runs on every change in usable height, even when the layout height ends up the same.
            childOfContent.requestLayout();

            if (oldHeight != frameLayoutParams.height) {
                if (layoutHeightChangeListener != null) {
                    layoutHeightChangeListener.onLayoutHeightChangeAfterRequestLayout(oldHeight, frameLayoutParams.height);
                }
            }
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        // The visible display frame leaves out the area under the keyboard, so bottom minus top is
        // the height still on screen.
        childOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    public static int getSoftKeyboardHeight() {
        // Any stored value below the minimum, including the initial -1, gives the default height.
        if(sSoftKeyboardHeight < sSoftKeyboardMinHeight) {
            return sSoftKeyboardDefaultHeight;
        }
        return sSoftKeyboardHeight;
    }

    public static int getStatusBarHeight() {
        if(sStatusBarHeight == -1) {
            sStatusBarHeight = AndroidUtils.getStatusBarHeight(GlobalData.app());
        }
        return sStatusBarHeight;
    }

    private static void updateSoftKeyboardHeight(int softKeyboardHeight) {
        // Stored only if it is above the minimum, differs from the current value, and is within
        // 50dp of the default (this last check is skipped when the minimum is 0 or less). Example:
        // default 800px at 3x density accepts values from 650 to 950px.
        if (softKeyboardHeight > sSoftKeyboardMinHeight
                && softKeyboardHeight != sSoftKeyboardHeight // 和上次的值不一样才保存
                && (sSoftKeyboardMinHeight <= 0 || Math.abs(softKeyboardHeight - sSoftKeyboardDefaultHeight) <= DisplayUtils.dip2px(GlobalData.app(), 50f))
                ) {
            sSoftKeyboardHeight = softKeyboardHeight;
            PreferenceUtils.setDefaultInt(GlobalData.app(), PREF_KEY_KEBOARD_HEIGHT, sSoftKeyboardHeight);
        }
    }

    public static int getSoftKeyboardMinHeight() {
        return sSoftKeyboardMinHeight;
    }

    /**
     * The instance is not returned; it stays reachable through the layout listener it registers.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity, null);
    }

    public static void assistActivity(Activity activity,
                                      LayoutHeightChangeListener layoutHeightChangeListener) {
        new AndroidBug5497Workaround(activity, layoutHeightChangeListener);
    }
}
