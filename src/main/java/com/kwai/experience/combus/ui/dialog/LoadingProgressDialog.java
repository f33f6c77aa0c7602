/*
 * Shows a modal loading dialog built from the dialog_loading_progress layout, with a looping
 * Lottie animation from the same asset as LoadingJumpProgressDialog and a tip text. Callers
 * normally use the static show methods. These create an instance, rebind its text and animation
 * fields to a second inflated layout on a new Dialog, set the cancel flag and display it unless
 * the activity is finishing. dismiss() and cancel() stop the animation before closing, hide() and
 * show() toggle visibility without touching the animation, and other methods forward to the Dialog
 * when one exists.
 */
package com.kwai.experience.combus.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.kwai.experience.combus.R;

public class LoadingProgressDialog {

    /**
     * Set in the constructor and replaced in the static show; because both assign a new Dialog, it
     * is non-null on every built instance.
     */
    private Dialog loadingDialog;
    private TextView tipTextView;
    private LottieAnimationView loadingView;

    public LoadingProgressDialog(Activity activity) {
        super();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading_progress, null);
        loadingView = view.findViewById(R.id.lottie_loading);
        tipTextView = view.findViewById(R.id.tipTextView);
        loadingDialog = new Dialog(activity, R.style.my_progress_dialog_style);
        // Starts non-cancelable; the static show overrides this with the caller's flag on the
        // Dialog it creates.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Starts at construction and loops until dismiss() cancels it, whether or not the dialog
        // is ever shown, or show() when it replaces this view.
        startAnimation(loadingView);
    }

    private static void startAnimation(LottieAnimationView lottieAnimationView) {
        lottieAnimationView.setAnimation("lottie/loading_jump.json");
        lottieAnimationView.loop(true);
        lottieAnimationView.playAnimation();
    }

    private static void cancelAnimation(LottieAnimationView lottieAnimationView) {
        if (lottieAnimationView != null) {
            lottieAnimationView.cancelAnimation();
        }
    }

    public static LoadingProgressDialog show(Activity activity, boolean cancelable) {
        return show(activity, activity.getString(R.string.loading), cancelable);
    }

    public static LoadingProgressDialog show(Activity activity, CharSequence text, boolean cancelable) {
        LoadingProgressDialog loadingProgressDialog = new LoadingProgressDialog(activity);
        // The animation begun by the constructor is cancelled because its view is about to be
        // abandoned for a freshly inflated one; the constructor's Dialog stays unshown.
        cancelAnimation(loadingProgressDialog.loadingView);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading_progress, null);
        loadingProgressDialog.tipTextView = view.findViewById(R.id.tipTextView);
        loadingProgressDialog.loadingView = view.findViewById(R.id.lottie_loading);
        startAnimation(loadingProgressDialog.loadingView);
        loadingProgressDialog.tipTextView.setText(text);
        loadingProgressDialog.loadingDialog = new Dialog(activity, R.style.my_progress_dialog_style);
        // 点击其他区域不能消失
        loadingProgressDialog.loadingDialog.setCanceledOnTouchOutside(false);
        loadingProgressDialog.loadingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Applied after the touch-outside flag: passing true lets the back key cancel, while
        // touches outside still do nothing.
        loadingProgressDialog.setCancelable(cancelable);
        // When the activity is finishing, nothing is shown but the instance is returned all the
        // same, so later dismiss() calls still have a Dialog to act on.
        if (!activity.isFinishing()) {
            loadingProgressDialog.loadingDialog.show();
        }
        return loadingProgressDialog;
    }

    public void cancel() {
        // Dismisses rather than cancels, so a listener given to setOnCancelListener does not fire
        // from this call.
        dismiss();
    }

    public void dismiss() {
        // Also acts on a hidden dialog. Repeat calls do nothing more, and the animation is
        // cancelled first.
        if (loadingDialog != null) {
            cancelAnimation(loadingView);
            loadingDialog.dismiss();
        }
    }

    public void setCancelable(boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.setCancelable(cancelable);
        }

    }

    public void setMessage(CharSequence text) {
        if (text != null && tipTextView != null) {
            tipTextView.setText(text);
        }
    }

    public void show() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void hide() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    public boolean isShowing() {
        // False when there is no Dialog, and also while it is hidden or was never shown.
        return loadingDialog != null ? loadingDialog.isShowing() : false;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        if (loadingDialog != null) {
            loadingDialog.setOnCancelListener(cancelListener);
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        if (loadingDialog != null) {
            loadingDialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        if (loadingDialog != null) {
            loadingDialog.setOnKeyListener(onKeyListener);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        if (loadingDialog != null) {
            loadingDialog.setOnDismissListener(onDismissListener);
        }
    }

    public Window getWindow() {
        return loadingDialog.getWindow();
    }
}
