/*
 * Carries the result code, message and redirect URL read from a server reply's JSON, with -10000
 * marking a code that was never set.
 */
package com.kwai.experience.combus.http;

import org.json.JSONObject;

/**
 * 记录http请求的错误信息
 *
 */
public class HttpErrorInfo {

    public String errorUrl; // 服务器返回跳转的url

    public String errorMsg;// 错误的msg文案

    public int resultCode = -10000;// 错误码，-10000 表示未初始化

    public HttpErrorInfo() {
        super();
    }

    /**
     * @param resultCode 错误码
     * @param errorMsg   错误文案
     */
    public HttpErrorInfo(int resultCode, String errorMsg) {
        super();
        this.resultCode = resultCode;
        this.errorMsg = errorMsg;
    }

    /**
     * A missing or non-numeric "result" gives -10000, and missing text fields become empty strings
     * rather than null.
     */
    public HttpErrorInfo(JSONObject responseObj) {
        if (responseObj != null) {
            this.resultCode = responseObj.optInt("result", -10000);
            this.errorMsg = responseObj.optString("error_msg");
            this.errorUrl = responseObj.optString("error_url");
        }
    }

    public boolean isSuccessCode() {
        return this.resultCode == 1;
    }

}
