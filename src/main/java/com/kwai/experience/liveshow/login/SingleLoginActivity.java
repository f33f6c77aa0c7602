/*
 * Login screen built on the shared LoginActivity. It sets a cover image and makes two labels
 * inside the agreement text open their pages in a web view. On a successful login it stores the
 * account, and for SNS logins also saves a profile. It then posts a sticky success event.
 */
package com.kwai.experience.liveshow.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.kwai.chat.components.clogic.event.EventBusProxy;
import com.kwai.chat.components.commonview.baseview.BaseImageView;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.experience.combus.account.MyAccountManager;
import com.kwai.experience.combus.event.LoginSuccessEvent;
import com.kwai.experience.combus.login.LoginActivity;
import com.kwai.experience.combus.login.network.response.BaseLoginResponse;
import com.kwai.experience.combus.login.network.response.LoginBySnsResponse;
import com.kwai.experience.combus.profile.Profile;
import com.kwai.experience.combus.webview.MyWebViewActivity;
import com.kwai.experience.liveshow.R;

public class SingleLoginActivity extends LoginActivity {

    private BaseImageView mBgIv;

    private TextView mAgreementTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The base initView runs first, then this screen looks up and fills its own views.
     */
    @Override
    protected void initView() {
        super.initView();
        mBgIv = findViewById(R.id.bg_iv);
        mBgIv.setImageResource(R.drawable.cover);

        mAgreementTv = findViewById(R.id.user_agreement_tv);
        setUserAgreementTvClickSpan();
    }

    /**
     * Builds the full agreement sentence from a format string and the two labels. It then makes
     * each label a clickable, orange, non-underlined span that opens its page.
     */
    private void setUserAgreementTvClickSpan() {
        final String usrAgreement = getString(R.string.login_user_agreement);
        final String privacyAgreement = getString(R.string.login_privacy_agreement);

        String all = getString(R.string.login_all_agreement_format, usrAgreement, privacyAgreement);
        SpannableString spannableString = new SpannableString(all);
        ClickableSpan usrAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MyWebViewActivity.show(SingleLoginActivity.this, usrAgreement, "https://web.example/about/episode/policy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.color_ff8000));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MyWebViewActivity.show(SingleLoginActivity.this, privacyAgreement, "https://web.example/about/episode/privacy");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Unlike the user agreement span, this span does not call super, so only the color
                // and the underline set here apply.
                ds.setColor(getResources().getColor(R.color.color_ff8000));
                ds.setUnderlineText(false);
            }
        };

        // indexOf finds the first occurrence, so each label must appear verbatim in the formatted
        // text. If it does not, the start is -1 and the span range is invalid.
        int usrAgreementStart = all.indexOf(usrAgreement);
        spannableString.setSpan(usrAgreementSpan, usrAgreementStart, usrAgreementStart + usrAgreement.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int privacyAgreementStart = all.indexOf(privacyAgreement);
        spannableString.setSpan(privacyAgreementSpan, privacyAgreementStart, privacyAgreementStart + privacyAgreement.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // A transparent highlight hides the colored background the link would otherwise show while
        // it is pressed.
        mAgreementTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // ClickableSpan.onClick only fires when the TextView uses LinkMovementMethod.
        mAgreementTv.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreementTv.setText(spannableString);
    }

    /**
     * The account info is stored first, so the user id read for the SNS profile is read after that
     * store. Non-SNS responses skip the profile step but still post the event.
     */
    @Override
    protected void processLoginSuccessResponse(BaseLoginResponse baseResponse) {
        setAccountInfoToAccountManager(baseResponse);
        if (baseResponse instanceof LoginBySnsResponse) {
            LoginBySnsResponse loginBySnsResponse = (LoginBySnsResponse) baseResponse;
            Profile profile = new Profile(loginBySnsResponse.getSnsProfile());
            profile.setUserId(MyAccountManager.getInstance().getUserId());
            MyAccountManager.getInstance().setCurrentProfile(profile);
        }
        // A sticky event stays posted, so subscribers that register after login still receive it.
        EventBusProxy.postSticky(new LoginSuccessEvent());
    }

    /**
     * A context that is not an Activity has no task to join, so NEW_TASK is added. Any launch
     * exception is logged and swallowed.
     */
    public static void startActivity(Context context) {
        try {
            Intent intent = new Intent(context, SingleLoginActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            MyLog.e(e);
        }
    }
}
