/*
 * Shows a modal loading dialog: an inflated layout holding a looping Lottie animation and a tip
 * text. The static show methods are the usual entry. They build an instance, then point its text
 * and animation fields at a freshly inflated layout on a new Dialog, apply the cancel flag and
 * show it unless the activity is finishing. dismiss() and cancel() stop the animation and close
 * the window, hide() and show() only toggle it, and the remaining methods forward to the Dialog.
 */
package com.kwai.experience.combus.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.kwai.experience.combus.R;

public class LoadingJumpProgressDialog {

    /**
     * Assigned in the constructor and again in the static show, so each built instance holds a
     * Dialog and the null checks below pass.
     */
    private Dialog loadingDialog;
    private TextView tipTextView;
    private LottieAnimationView loadingView;

    public LoadingJumpProgressDialog(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading_jump, null);
        loadingView = view.findViewById(R.id.lottie_loading);
        tipTextView = view.findViewById(R.id.tipTextView);
        loadingDialog = new Dialog(activity, R.style.my_progress_dialog_style);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(view,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The animation starts at construction, before the dialog is shown, and keeps looping
        // until dismiss() cancels it, or show() when it replaces this view.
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

    /**
     * The tip text comes from R.string.loading.
     */
    public static LoadingJumpProgressDialog show(Activity activity, boolean cancelable) {
        return show(activity, activity.getString(R.string.loading), cancelable);
    }

    public static LoadingJumpProgressDialog show(Activity activity, CharSequence text, boolean cancelable) {
        LoadingJumpProgressDialog loadingProgressDialog = new LoadingJumpProgressDialog(activity);
        // The constructor's view is dropped here, so its animation is stopped first; the fields
        // then move to a second inflated layout and a second Dialog, and the constructor's Dialog
        // is never shown.
        cancelAnimation(loadingProgressDialog.loadingView);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading_jump, null);
        loadingProgressDialog.tipTextView = view.findViewById(R.id.tipTextView);
        loadingProgressDialog.loadingView = view.findViewById(R.id.lottie_loading);
        startAnimation(loadingProgressDialog.loadingView);
        loadingProgressDialog.tipTextView.setText(text);
        loadingProgressDialog.loadingDialog = new Dialog(activity, R.style.my_progress_dialog_style);
        // 点击其他区域不能消失
        loadingProgressDialog.loadingDialog.setCanceledOnTouchOutside(false);
        loadingProgressDialog.loadingDialog.setContentView(view,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs after setCanceledOnTouchOutside(false); with true the back key can cancel, but a
        // touch outside still cannot, since setCancelable leaves that flag alone.
        loadingProgressDialog.setCancelable(cancelable);
        // On a finishing activity the dialog is built but not shown; the instance is still
        // returned and isShowing() reports false.
        if (!activity.isFinishing()) {
            loadingProgressDialog.loadingDialog.show();
        }
        return loadingProgressDialog;
    }

    public void cancel() {
        // Goes through dismiss(), not Dialog.cancel(), so a listener from setOnCancelListener is
        // not called; only a dismiss listener runs.
        dismiss();
    }

    public void dismiss() {
        // Also acts on a hidden dialog; repeated calls do nothing more. The animation stops
        // before the window goes.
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
        // A null text is ignored and the current tip stays.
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
            // Keeps the window and leaves the animation running; show() brings the same dialog
            // back.
            loadingDialog.hide();
        }
    }

    public boolean isShowing() {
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
