/*
 * Gson reply for a token refresh: the same credential keys and user id as BaseLoginResponse,
 * without the new-user flag, on top of the inherited result code and error message.
 */
package com.kwai.experience.combus.login.network.response;

import com.google.gson.annotations.SerializedName;

public class UpdateTokenResponse extends BaseResultResponse {

    @SerializedName("episode.api_st")
    private String mSToken;

    @SerializedName("ssecurity")
    private String mSSecurity;

    @SerializedName("passToken")
    private String mPassToken;

    @SerializedName("userId")
    private long mUserId;

    public String getSToken() {
        return mSToken;
    }

    public String getSSecurity() {
        return mSSecurity;
    }

    public String getPassToken() {
        return mPassToken;
    }

    public long getUserId() {
        return mUserId;
    }

    @Override
    public String toString() {
        // Prints only the four fields declared here; the inherited result and error message are
        // left out.
        return "UpdateTokenResponse{" +
                "mSToken='" + mSToken + '\'' +
                ", mSSecurity='" + mSSecurity + '\'' +
                ", mPassToken='" + mPassToken + '\'' +
                ", mUserId=" + mUserId +
                '}';
    }
}
