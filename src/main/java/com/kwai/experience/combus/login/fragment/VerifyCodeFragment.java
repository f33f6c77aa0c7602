/*
 * Second login step: shows the masked phone number, takes a six-digit SMS code and logs in with
 * it, with a 60-second cooldown on resending the code. Typing the sixth digit submits at once
 * through updateNextBtn and nextStep, which show a progress dialog and call
 * LoginPhonePresenter.loginBySmsCode. The reply returns through loginBySmsCode or
 * loginBySmsCodeError, which hide the dialog, clear the field and report to LoginListener. An
 * RxJava interval drives the resend label and the mIsResending flag, which together gate the
 * resend button. The phone number arrives in the arguments bundle, while the listener is set only
 * by newInstance.
 */
package com.kwai.experience.combus.login.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.experience.combus.R;
import com.kwai.experience.combus.login.LoginActivity;
import com.kwai.experience.combus.login.listener.LoginListener;
import com.kwai.experience.combus.login.network.response.BaseResultResponse;
import com.kwai.experience.combus.login.network.response.LoginByPhoneResponse;
import com.kwai.experience.combus.login.presenter.LoginPhonePresenter;
import com.kwai.experience.combus.ui.BaseFragment;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class VerifyCodeFragment extends BaseFragment implements View.OnClickListener, LoginPhonePresenter.ILoginPhoneBridge {

    public static final String TAG = "LoginLog#VerifyCodeFragment";

    private static final String EXTRA_PHONE = "extra_phone";

    private View mBackBtn;

    private TextView mPhoneTv;

    private PinEntryEditText mCodeEt;

    private TextView mNextBtn;
    private TextView mResendBtn;

    private LoginListener mLoginListener;

    private String mPhone;
    private LoginPhonePresenter mPresenter;

    private Disposable mResendTimerDisposable;
    /**
     * True while the cooldown runs. It is set when the timer starts and cleared only when the
     * countdown reaches zero; resend taps are ignored while it holds.
     */
    private boolean mIsResending;

    @Override
    public View createLayoutView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_code, container, false);
    }

    @Override
    public void initViews() {
        mBackBtn = mLayoutRootView.findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mPhoneTv = findViewById(R.id.phone_tv);
        mCodeEt = mLayoutRootView.findViewById(R.id.code_et);
        mCodeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        mCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    // Six or more digits enable next and submit immediately. Clearing the field in
                    // setVerifyUI(false) runs this again with length 0, which disables the button
                    // without sending a request.
                    updateNextBtn(editable.length() >= 6);
                }
            }
        });

        mCodeEt.requestFocus();

        mResendBtn = mLayoutRootView.findViewById(R.id.resend_btn);
        mResendBtn.setOnClickListener(this);
        // The countdown starts as soon as the screen is built, so resend is blocked for the first
        // 60 seconds.
        startResendTimer();

        mNextBtn = mLayoutRootView.findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(this);
        updateNextBtn(false);

        // Starts in the idle state, with an empty field and no progress dialog.
        setVerifyUI(false);

        processArguments();

        // Created last; nextStep needs it, so no code can be submitted before this line runs.
        mPresenter = new LoginPhonePresenter(this);
    }

    private void processArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPhone = bundle.getString(EXTRA_PHONE);
            // Masks the middle digits: for 12345678901 it keeps indexes 0-2 and 7-10, giving
            // 123****8901. The number must have at least 11 characters.
            mPhoneTv.setText(getString(R.string.login_code_sent_to, mPhone.substring(0, 3) + "****" + mPhone.substring(7, 11)));
        }
    }

    private void setLoginListener(LoginListener loginListener) {
        mLoginListener = loginListener;
    }

    /**
     * Also acts as the auto-submit trigger, because enabling the button starts the login request.
     */
    private void updateNextBtn(boolean enable) {
        mNextBtn.setEnabled(enable);

        if (enable) {
            nextStep();
        }
    }

    private void nextStep() {
        // The dialog shown here is hidden again by setVerifyUI(false) in either login callback.
        setVerifyUI(true);
        String code = mCodeEt.getText().toString();
        mPresenter.loginBySmsCode(mPhone, code);
    }

    private void setVerifyUI(boolean isVerifying) {
        if (isVerifying) {
            ((LoginActivity)getBaseFragmentActivity()).showDefaultProgressDialog(false);
        } else {
            // Clearing the field means the user must type the full code again after any reply,
            // success or failure.
            mCodeEt.setText(null);
            ((LoginActivity)getBaseFragmentActivity()).dismissDefaultProgressDialog();
        }
    }

    private void startResendTimer() {
        mIsResending = true;

        // Disposes any earlier countdown so that only one timer updates the label.
        disposeResendTimer();

        // Emits 1 to 61 on the computation scheduler, the first value at once and then one per
        // second. The UI is updated on the main thread, and the stream also ends at this
        // fragment's DESTROY event.
        mResendTimerDisposable = Observable.intervalRange(1L, 61L, 0L, 1L, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long num) throws Exception {
                        if (isFinishing()) {
                            return;
                        }
                        // Maps each tick to the seconds left: tick 1 shows 59 and tick 59 shows 1.
                        // Tick 60 gives 0, which resets the button and disposes the timer.
                        updateResendBtn(60 - num);
                    }
                });
    }

    public void disposeResendTimer() {
        if (mResendTimerDisposable != null && !mResendTimerDisposable.isDisposed()) {
            mResendTimerDisposable.dispose();
        }
    }

    public void updateResendBtn(long restTime) {
        // Zero or below ends the cooldown: it stops the timer, re-enables resend and switches to
        // the active label and colour. Positive values show the remaining seconds in the other
        // colour.
        if (restTime <= 0) {
            disposeResendTimer();
            mIsResending = false;
            mResendBtn.setText(R.string.login_code_resend);
            mResendBtn.setTextColor(getResources().getColor(R.color.color_9882ff));
        } else {
            mResendBtn.setText(getString(R.string.login_code_resend_time, restTime));
            mResendBtn.setTextColor(getResources().getColor(R.color.color_a4a4a4));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.back_btn) {
            mLoginListener.closeCurrentFragment();
        } else if (id == R.id.next_btn) {
            nextStep();
        } else if (id == R.id.resend_btn && !mIsResending) {
            startResendTimer();
            mPresenter.sendSmsCode(mPhone);
        }
    }

    @Override
    public void sendCode(BaseResultResponse response) {
        if (isFinishing()) {
            return;
        }

        // A failed resend only shows a message; the countdown keeps running either way.
        if (response.getResult() == 1) {
            MyLog.w(TAG, "send sms code success");
        } else {
            MyLog.w(TAG, "send sms code failure");
            if (!TextUtils.isEmpty(response.getErrorMsg())) {
                getBaseFragmentActivity().showToastShort(response.getErrorMsg());
            } else {
                getBaseFragmentActivity().showToastShort(R.string.common_response_null);
            }
        }
    }

    @Override
    public void sendCodeError() {
        if (isFinishing()) {
            return;
        }
        MyLog.w(TAG, "send sms code error");

        getBaseFragmentActivity().showToastShort(R.string.common_response_null);
    }

    @Override
    public void loginBySmsCode(LoginByPhoneResponse response) {
        if (isFinishing()) {
            return;
        }

        // Hides the dialog and clears the field before the result is routed.
        setVerifyUI(false);

        // Only result 1 passes the response to the listener as a successful login; any other value
        // reports failure and shows the server message or a generic fallback.
        if (response.getResult() == 1) {
            MyLog.w(TAG, "login by sms code success");
            mLoginListener.loginSuccess(response);
        } else {
            MyLog.w(TAG, "login by sms code failure");
            mLoginListener.loginFailed();
            if (!TextUtils.isEmpty(response.getErrorMsg())) {
                getBaseFragmentActivity().showToastShort(response.getErrorMsg());
            } else {
                getBaseFragmentActivity().showToastShort(R.string.common_response_null);
            }
        }
    }

    @Override
    public void loginBySmsCodeError() {
        if (isFinishing()) {
            return;
        }
        MyLog.w(TAG, "login by sms code error");
        setVerifyUI(false);
        getBaseFragmentActivity().showToastShort(R.string.common_response_null);
    }

    @Override
    public <T> LifecycleTransformer<T> bindDestroy() {
        return bindUntilEvent(FragmentEvent.DESTROY);
    }

    private boolean isFinishing() {
        return getBaseFragmentActivity() == null || getBaseFragmentActivity().isFinishing();
    }

    /**
     * Stores the phone in the arguments bundle, where processArguments reads it back, but sets the
     * listener directly on the instance.
     */
    public static VerifyCodeFragment newInstance(String phone, LoginListener loginListener) {
        VerifyCodeFragment fragment = new VerifyCodeFragment();

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PHONE, phone);
        fragment.setArguments(bundle);

        fragment.setLoginListener(loginListener);

        return fragment;
    }
}
