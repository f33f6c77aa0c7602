/*
 * Wraps one JSON server reply and reports its success, error code and message through an
 * HttpErrorInfo parsed from it; when nothing could be parsed, the default HttpErrorInfo keeps code
 * -10000 and isSuccess returns false.
 */
package com.kwai.experience.combus.http;

import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定制应用内基础的请求返回格式
 */
public class BaseHttpResponse {

    /**
     * 当前请求的返回
     */
    public JSONObject responseObj;

    /**
     * 解析当前错误信息
     */
    public HttpErrorInfo errorInfo = new HttpErrorInfo();

    public BaseHttpResponse(String response) {
        // Empty text or invalid JSON leaves responseObj null and errorInfo at its default; a parse
        // error is only logged, never thrown.
        try {
            if (!TextUtils.isEmpty(response)) {
                this.responseObj = new JSONObject(response);
                this.errorInfo = new HttpErrorInfo(this.responseObj);
            }

        } catch (JSONException e) {
            MyLog.e(e);
        }
    }


    public BaseHttpResponse(JSONObject responseObj) {
        if (responseObj != null) {
            this.errorInfo = new HttpErrorInfo(responseObj);
            this.responseObj = responseObj;
        }
    }

    public boolean isSuccess() {
        return errorInfo != null && errorInfo.isSuccessCode();
    }

    public int getErrorCode() {
        if (errorInfo != null) {
            return errorInfo.resultCode;
        }
        // 未初始化
        return -10000;
    }

    public String getErrorMsg() {
        if (errorInfo != null) {
            return errorInfo.errorMsg;
        }
        return "";
    }

}
