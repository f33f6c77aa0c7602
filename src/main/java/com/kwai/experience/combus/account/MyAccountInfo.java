/*
 * Holds one signed-in user's id and the token and security strings used with it, as a plain
 * mutable bean with no synchronisation. The account manager fills it from stored preferences and
 * writes it back. Two checks decide what the fields are good for: a full login needs the service
 * token, its security string and a positive id, while hasPassToken needs only a pass token and a
 * positive id.
 */
package com.kwai.experience.combus.account;

import android.text.TextUtils;

public class MyAccountInfo {
    protected long userId;
    protected String serviceToken;
    protected String passToken;
    protected String sSecurity;

    protected String fileServiceToken;
    protected String signToken;
    protected String signSecurity;

    protected String apiServiceToken;

    public String getsSecurity() {
        return sSecurity;
    }

    public void setsSecurity(String sSecurity) {
        this.sSecurity = sSecurity;
    }

    public String getServiceToken() {
        return serviceToken;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public String getPassToken() {
        return passToken;
    }

    public void setPassToken(String passToken) {
        this.passToken = passToken;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getFileServiceToken() {
        return fileServiceToken;
    }

    public void setFileServiceToken(String fileServiceToken) {
        this.fileServiceToken = fileServiceToken;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a freshly built object is invalid; for
     * example, userId 7 with serviceToken "abc" but no sSecurity yields false.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(serviceToken) && !TextUtils.isEmpty(sSecurity) && userId > 0;
    }

    public boolean hasPassToken() {
        return !TextUtils.isEmpty(passToken) && userId > 0;
    }


    public String getSignToken() {
        return signToken;
    }

    public void setSignToken(String signToken) {
        this.signToken = signToken;
    }

    public String getSignSecurity() {
        return signSecurity;
    }

    public void setSignSecurity(String signSecurity) {
        this.signSecurity = signSecurity;
    }

    public void setApiServiceToken(String apiServiceToken) {
        this.apiServiceToken = apiServiceToken;
    }

    public String getApiServiceToken() {
        return apiServiceToken;
    }
}
