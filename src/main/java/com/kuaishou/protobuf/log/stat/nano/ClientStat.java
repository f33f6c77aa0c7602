/*
 * Plain data holders for client statistics, with no encoding code of their own; a StatPackage
 * carries one ApiCostDetailStatEvent.
 */
package com.kuaishou.protobuf.log.stat.nano;

/**
 * Client statistics messages that Kanas logs. As in nano messages, fields are public and strings
 * default to "".
 */
public final class ClientStat {

  /**
   * A private constructor keeps this class a namespace only, never instantiated.
   */
  private ClientStat() {
  }

  public static final class StatPackage {
    /**
     * Null until a caller sets it.
     */
    public ApiCostDetailStatEvent apiCostDetailStatEvent;
  }

  /**
   * Timings (ms, SystemClock.elapsedRealtime) and outcome of one HTTP call.
   */
  public static final class ApiCostDetailStatEvent {
    public String url = "";
    public String host = "";
    public int httpCode;
    public int errorCode;
    public String errorMessage = "";
    public String errorDomain = "";
    public long dnsStart;
    public long dnsCost;
    public long connectEstablishStart;
    public long connectEstablishCost;
    public long requestStart;
    public long requestCost;
    public long requestSize;
    public long waitingResponseCost;
    public long responseStart;
    public long responseCost;
    public long responseSize;
    public long totalCost;
    public boolean keepAlive;
    public boolean proxyUsed;
    public String responseSummary = "";
    public String requestId = "";
    public String xKslogid = "";
    public float ratio;
  }
}
