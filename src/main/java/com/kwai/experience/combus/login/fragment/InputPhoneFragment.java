/*
 * Collects a phone number and asks the server to send an SMS code to it, then passes the number on
 * to the next login step. Typing enables the next button only when the field is not empty. Tapping
 * that button shows a progress dialog and calls LoginPhonePresenter.sendSmsCode. The reply comes
 * back through sendCode or sendCodeError, which dismiss the dialog and, on result 1, call
 * LoginListener.nextVerifyCode with the stored number; otherwise they show a toast. The listener
 * is set only through newInstance, and the host activity is cast to LoginActivity for the dialog
 * calls.
 */
package com.kwai.experience.combus.login.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.chat.components.commonview.baseview.BaseEditText;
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

public class InputPhoneFragment extends BaseFragment implements View.OnClickListener, LoginPhonePresenter.ILoginPhoneBridge {

    public static final String TAG = "LoginLog#InputPhoneFragment";

    private ImageView mBackBtn;

    private BaseEditText mPhoneEt;
    private TextView mNextBtn;

    /**
     * Assigned only by newInstance and not kept in the arguments bundle.
     */
    private LoginListener mLoginListener;

    /**
     * Captured when next is tapped, so sendCode passes on the number that was actually sent even
     * if the field is edited while the request runs.
     */
    private String mPhone;
    private LoginPhonePresenter mPresenter;

    @Override
    public View createLayoutView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_phone, container, false);
    }

    @Override
    public void initViews() {
        mBackBtn = mLayoutRootView.findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mPhoneEt = mLayoutRootView.findViewById(R.id.phone_et);
        mPhoneEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPhoneEt.setMaxLength(15, null);
        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Any non-empty text enables next; this fragment makes no length or format check on
            // the number.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    mNextBtn.setEnabled(!TextUtils.isEmpty(editable.toString()));
                }
            }
        });

        mPhoneEt.requestFocus();

        mNextBtn = mLayoutRootView.findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(this);
        // Starts disabled because the field starts empty and the watcher runs only on a later
        // edit.
        mNextBtn.setEnabled(false);

        mPresenter = new LoginPhonePresenter(this);
    }


    private void setLoginListener(LoginListener loginListener) {
        mLoginListener = loginListener;
    }


    private void updateNextBtn(boolean enable) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.back_btn) {
            mLoginListener.closeCurrentFragment();
        } else if (id == R.id.next_btn) {
            nextStep();
        }
    }

    /**
     * The progress dialog shown here stays up until sendCode or sendCodeError dismisses it.
     */
    @SuppressLint("CheckResult")
    private void nextStep() {
        ((LoginActivity)getBaseFragmentActivity()).showDefaultProgressDialog(false);
        mPhone = mPhoneEt.getText().toString();
        mPresenter.sendSmsCode(mPhone);
    }

    @Override
    public void loginBySmsCode(LoginByPhoneResponse response) {

    }

    @Override
    public void loginBySmsCodeError() {

    }

    @Override
    public void sendCode(BaseResultResponse response) {
        // Drops the reply when the host activity is gone or finishing, since the dialog and toast
        // calls below need it.
        if (isFinishing()) {
            return;
        }

        ((LoginActivity)getBaseFragmentActivity()).dismissDefaultProgressDialog();

        // Only a result of 1 counts as success; any other value shows the server's error message,
        // or a generic string when that message is empty.
        if (response.getResult() == 1) {
            MyLog.w(TAG, "send sms code success");
            mLoginListener.nextVerifyCode(mPhone);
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
        ((LoginActivity)getBaseFragmentActivity()).dismissDefaultProgressDialog();
        getBaseFragmentActivity().showToastShort(R.string.common_response_null);

    }

    /**
     * Bridge hook returning a transformer that ends a stream at this fragment's DESTROY event.
     */
    @Override
    public <T> LifecycleTransformer<T> bindDestroy() {
        return bindUntilEvent(FragmentEvent.DESTROY);
    }

    private boolean isFinishing() {
        return getBaseFragmentActivity() == null || getBaseFragmentActivity().isFinishing();
    }

    /**
     * The only place the listener is set, so instances must come from here to navigate on back or
     * on success.
     */
    public static InputPhoneFragment newInstance(LoginListener loginListener) {
        InputPhoneFragment fragment = new InputPhoneFragment();
        fragment.setLoginListener(loginListener);
        return fragment;
    }
}
