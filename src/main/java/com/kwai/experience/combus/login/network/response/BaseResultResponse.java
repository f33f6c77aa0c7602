/*
 * Base Gson reply holding the numeric result code and error message that every login response here
 * inherits; LoginSnsPresenter treats result 1 as success.
 */
package com.kwai.experience.combus.login.network.response;

import com.google.gson.annotations.SerializedName;

public class BaseResultResponse {

    @SerializedName("result")
    protected int mResult;

    @SerializedName("error_msg")
    protected String mErrorMsg;

    public int getResult() {
        return mResult;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    @Override
    public String toString() {
        return "BaseCodeResponse{" +
                "mResult=" + mResult +
                ", mErrorMsg='" + mErrorMsg + '\'' +
                '}';
    }
}
