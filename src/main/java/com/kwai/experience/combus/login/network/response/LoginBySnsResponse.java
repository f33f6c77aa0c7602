/*
 * Login reply for third-party account sign-in: the BaseLoginResponse fields plus an SnsProfile
 * read from the "snsProfile" JSON object, which LoginSnsPresenter passes to its bridge on success
 * or failure.
 */
package com.kwai.experience.combus.login.network.response;

import com.google.gson.annotations.SerializedName;
import com.kwai.experience.combus.login.network.data.SnsProfile;

public class LoginBySnsResponse extends BaseLoginResponse {

    /**
     * Stays null when the reply carries no "snsProfile" key.
     */
    @SerializedName("snsProfile")
    private SnsProfile mSnsProfile;

    public SnsProfile getSnsProfile() {
        return mSnsProfile;
    }

    @Override
    public String toString() {
        return "LoginBySnsResponse{" +
                "mSnsProfile='" + mSnsProfile + '\'' +
                ", mSSecurity='" + mSSecurity + '\'' +
                ", mSToken='" + mSToken + '\'' +
                ", mPassToken='" + mPassToken + '\'' +
                ", mIsNewUser=" + mIsNewUser +
                ", mUserId=" + mUserId +
                ", mResult=" + mResult +
                ", mErrorMsg='" + mErrorMsg + '\'' +
                '}';
    }
}
