/*
 * Alert dialog built through a nested Builder that stores title, message, positive and neutral
 * buttons and cancelability, then applies them all to a fresh dialog in create.
 */
package com.kwai.chat.components.commonview.mydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert dialog: title, message and buttons; a button click calls its listener, then
 * dismisses the dialog.
 */
public class MyAlertDialog extends AlertDialog {

    protected MyAlertDialog(Context context) {
        super(context);
    }

    /**
     * Stores values only; nothing reaches a dialog until create, and each create call yields a new
     * dialog from the same settings.
     */
    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNeutralText;
        private DialogInterface.OnClickListener mNeutralListener;
        /**
         * Defaults to true, so dialogs can be dismissed with back unless setCancelable(false) is
         * called.
         */
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        /**
         * The resource text is resolved immediately through the builder's context, so an invalid
         * id fails here rather than in create.
         */
        public Builder setNeutralButton(int textResId, DialogInterface.OnClickListener listener) {
            mNeutralText = mContext.getText(textResId);
            mNeutralListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * Title and message are set even when null. A button is added only when its text is
         * non-null; a listener without text is dropped.
         */
        public MyAlertDialog create() {
            MyAlertDialog dialog = new MyAlertDialog(mContext);
            dialog.setTitle(mTitle);
            dialog.setMessage(mMessage);
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNeutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, mNeutralText, mNeutralListener);
            }
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }
}
