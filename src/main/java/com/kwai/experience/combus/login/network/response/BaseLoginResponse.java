/*
 * Gson-mapped login reply that adds credential fields (ssecurity, service token, pass token), a
 * new-user flag and the user id to the result code and error message inherited from
 * BaseResultResponse; LoginByPhoneResponse and LoginBySnsResponse extend it.
 */
package com.kwai.experience.combus.login.network.response;

import com.google.gson.annotations.SerializedName;

public class BaseLoginResponse extends BaseResultResponse {

    @SerializedName("ssecurity")
    protected String mSSecurity;

    /**
     * The JSON key is the literal name "episode.api_st", dot included; Gson does not read it as a
     * nested path.
     */
    @SerializedName("episode.api_st")
    protected String mSToken;

    @SerializedName("passToken")
    protected String mPassToken;

    @SerializedName("isNewUser")
    protected boolean mIsNewUser;

    @SerializedName("userId")
    protected long mUserId;

    public String getSSecurity() {
        return mSSecurity;
    }

    public String getSToken() {
        return mSToken;
    }

    public String getPassToken() {
        return mPassToken;
    }

    public boolean isNewUser() {
        return mIsNewUser;
    }

    public long getUserId() {
        return mUserId;
    }

    @Override
    public String toString() {
        return "LoginByPhoneResponse{" +
                "mSSecurity='" + mSSecurity + '\'' +
                ", mSToken='" + mSToken + '\'' +
                ", mPassToken='" + mPassToken + '\'' +
                ", mIsNewUser=" + mIsNewUser +
                ", mUserId=" + mUserId +
                ", mResult=" + mResult +
                ", mErrorMsg='" + mErrorMsg + '\'' +
                '}';
    }
}
