/*
 * Settings that Kanas reads at start and on every record. Builder starts from defaults, and build
 * copies its fields into the config. Kanas gives hosts and logReportIntervalMs to the uploader
 * pipeline, and deviceId, platform and agent to each log record.
 */
package com.kwai.kanas.interfaces;

import android.app.Application;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Immutable Kanas settings. hosts are the log servers, tried in turn; each is a host name, served
 * over https, or a base URL with its own scheme.
 */
public final class KanasConfig {
  private final int platform;
  private final List<String> hosts;
  private final KanasAgent agent;
  private final boolean enableQrDebugLogger;
  private final long logReportIntervalMs;
  private final String deviceId;
  private final boolean showPageInfoView;
  private final float apiSuccessSampleRatio;

  private KanasConfig(Builder builder) {
    platform = builder.platform;
    // The list is stored as passed, not copied.
    hosts = builder.hosts;
    agent = builder.agent;
    enableQrDebugLogger = builder.enableQrDebugLogger;
    logReportIntervalMs = builder.logReportIntervalMs;
    deviceId = builder.deviceId;
    showPageInfoView = builder.showPageInfoView;
    apiSuccessSampleRatio = builder.apiSuccessSampleRatio;
  }

  public static Builder builder(Application application) {
    return new Builder();
  }

  public int platform() {
    return platform;
  }

  public List<String> hosts() {
    return hosts;
  }

  public KanasAgent agent() {
    return agent;
  }

  /**
   * Period of the normal channel's uploads.
   */
  public long logReportIntervalMs() {
    return logReportIntervalMs;
  }

  public String deviceId() {
    return deviceId;
  }

  /**
   * Share of successful API calls that are logged; failures and retries are always logged.
   */
  public float apiSuccessSampleRatio() {
    return apiSuccessSampleRatio;
  }

  public static final class Builder {
    private int platform;
    /**
     * Empty until set. The uploader needs at least one host, since it picks a host by index modulo
     * the list size.
     */
    private List<String> hosts = Collections.emptyList();
    private KanasAgent agent;
    private boolean enableQrDebugLogger;
    /**
     * Two minutes, which is 120000 ms.
     */
    private long logReportIntervalMs = TimeUnit.MINUTES.toMillis(2);
    private String deviceId = "";
    private boolean showPageInfoView;
    /**
     * 1.0 means every successful call is logged, per the getter's rule.
     */
    private float apiSuccessSampleRatio = 1.0f;

    /**
     * Package-private, so callers get a Builder from KanasConfig.builder.
     */
    Builder() {
    }

    public Builder platform(int platform) {
      this.platform = platform;
      return this;
    }

    public Builder hosts(List<String> hosts) {
      // Each entry is either a bare name, used over https, or a value containing ://, used as
      // given. The uploader moves to the next entry after a failed post.
      this.hosts = hosts;
      return this;
    }

    public Builder agent(KanasAgent agent) {
      this.agent = agent;
      return this;
    }

    public Builder enableQrDebugLogger(boolean enableQrDebugLogger) {
      this.enableQrDebugLogger = enableQrDebugLogger;
      return this;
    }

    public Builder logReportIntervalMs(long logReportIntervalMs) {
      // Read only at the first startWithConfig, when Vader is built; a later start keeps the old
      // interval.
      this.logReportIntervalMs = logReportIntervalMs;
      return this;
    }

    public Builder deviceId(String deviceId) {
      this.deviceId = deviceId;
      return this;
    }

    public Builder showPageInfoView(boolean showPageInfoView) {
      this.showPageInfoView = showPageInfoView;
      return this;
    }

    public KanasConfig build() {
      return new KanasConfig(this);
    }
  }
}
