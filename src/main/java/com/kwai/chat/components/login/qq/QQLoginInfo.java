/*
 * Gson target for the QQ login response JSON; each field maps one response key, such as
 * access_token or openid. Of these fields, QQLogin reads only accessToken.
 */
package com.kwai.chat.components.login.qq;

import com.google.gson.annotations.SerializedName;

public class QQLoginInfo {
    @SerializedName("ret")
    public int ret;
    @SerializedName("pay_token")
    public String payToken;
    @SerializedName("pf")
    public String platform;
    @SerializedName("expires_in")
    public long expiresTime;
    @SerializedName("openid")
    public String openId;
    @SerializedName("pfkey")
    public String platformKey;
    @SerializedName("msg")
    public String msg;
    @SerializedName("access_token")
    public String accessToken;
}
