/*
 * Holds the identifiers and app details used to set up statistics, plus a staging flag. Each
 * setter only stores its argument and returns this so that calls can chain, for example new
 * StatisticsInitInfo().setAppId(id).setAppKey(key).setStaging(true). Nothing is validated.
 */
package com.kwai.chat.components.statistics;

public class StatisticsInitInfo {

    /**
     * Every String field stays null until its setter is called, and its getter returns null until
     * then.
     */
    private String appUserId;

    private String deviceId;

    private String appName;

    private String appChannel;

    private String appVersion;

    private String appKey;

    private String appId;

    private String softDid;

    private String kwaiDid;

    /**
     * Defaults to false, so a caller that never calls setStaging gets isStaging() == false.
     */
    private boolean isStaging;

    public String getAppName() {
        return appName;
    }

    public StatisticsInitInfo setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public StatisticsInitInfo setAppChannel(String appChannel) {
        this.appChannel = appChannel;
        return this;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public StatisticsInitInfo setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public StatisticsInitInfo setAppUserId(String appUserId) {
        this.appUserId = appUserId;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public StatisticsInitInfo setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public StatisticsInitInfo setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public StatisticsInitInfo setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public boolean isStaging() {
        return isStaging;
    }

    /**
     * Takes the flag as given, so an explicit false cannot be told apart from a flag that was
     * never set.
     */
    public StatisticsInitInfo setStaging(boolean isStaging) {
        this.isStaging = isStaging;
        return this;
    }

    /**
     * Passing null here clears a value set earlier, because the setter stores its argument as is.
     */
    public StatisticsInitInfo setSoftDid(String softDid) {
        this.softDid = softDid;
        return this;
    }

    public String getSoftDid() {
        return softDid;
    }

    public StatisticsInitInfo setKwaiDid(String kwaiDid) {
        this.kwaiDid = kwaiDid;
        return this;
    }

    public String getKwaiDid() {
        return kwaiDid;
    }
}
