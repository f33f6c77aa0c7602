/*
 * Wraps an OkHttp Call so that each synchronous or asynchronous execution also produces one
 * ClientStat.ApiCostDetailStatEvent for Kanas. Each entry point notes an elapsedRealtime start
 * time. After the wrapped call answers, recordResponse or recordFailure builds the event, and both
 * hand it to reportEvent, which fills the shared fields, applies sampling and queues the event.
 * Stage timings are read back from tags that NetworkTimingInterceptor puts on the response's
 * request, and the remaining Call methods forward to the wrapped call.
 */
package com.kwai.kanas.network;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.Kanas;
import com.kwai.middleware.azeroth.network.RequestTagUtil;
import com.kwai.middleware.azeroth.utils.TextUtils;

import java.io.IOException;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Timeout;

/**
 * A wrapper of okhttp's Call, which automatically records the metrics.
 */
@Deprecated
public class LoggedCall implements Call {
  private static final String KEEP_ALIVE = "keep-alive";
  /**
   * Shared by every instance and used only for the success sampling in reportEvent.
   */
  private static final Random random =  new Random();

  public final Call mRawCall;

  public LoggedCall(Call rawCall) {
    mRawCall = rawCall;
  }

  @Override
  public Response execute() throws IOException {
    // Start and end both use elapsedRealtime, a monotonic clock, so totalCost is not skewed by
    // wall-clock changes.
    long startTime = SystemClock.elapsedRealtime();
    try {
      Response response = mRawCall.execute();
      recordResponse(response, startTime, SystemClock.elapsedRealtime());
      return response;
    } catch (IOException e) {
      // The failure is recorded and then rethrown unchanged, so callers still see the original
      // IOException.
      recordFailure(e, startTime, SystemClock.elapsedRealtime());
      throw e;
    }
  }

  @Override
  public void enqueue(@NonNull final Callback responseCallback) {
    final long startTime = SystemClock.elapsedRealtime();
    mRawCall.enqueue(new Callback() {
      @Override
      public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // The event is built before the caller's callback gets the response.
        recordResponse(response, startTime, SystemClock.elapsedRealtime());
        responseCallback.onResponse(call, response);
      }

      @Override
      public void onFailure(@NonNull Call call, @NonNull IOException e) {
        recordFailure(e, startTime, SystemClock.elapsedRealtime());
        responseCallback.onFailure(call, e);
      }
    });
  }

  @Override
  public boolean isExecuted() {
    return mRawCall.isExecuted();
  }

  @Override
  public void cancel() {
    mRawCall.cancel();
  }

  @Override
  public boolean isCanceled() {
    return mRawCall.isCanceled();
  }

  @Override
  public Call clone() {
    // The clone is wrapped again, so a re-executed copy of the call is measured as well.
    return new LoggedCall(mRawCall.clone());
  }

  @Override
  public Request request() {
    return mRawCall.request();
  }

  @Override
  public Timeout timeout() {
    return mRawCall.timeout();
  }

  private void recordResponse(Response response, long startTime, long endTime) {
    // Uses the response's request rather than request(), because that copy carries the timing tags
    // from NetworkTimingInterceptor; any missing tag reads as 0.
    Request request = response.request();

    ClientStat.ApiCostDetailStatEvent apiCost = new ClientStat.ApiCostDetailStatEvent();

    apiCost.url = request.url().toString();
    apiCost.host = request.url().host();
    apiCost.httpCode = response.code();
    // Only http code == 0 means an error.
    apiCost.errorCode = 0;
    apiCost.requestCost = RequestTagUtil.getTag(request, NetworkTimingInterceptor.REQUEST_TIME_COST, 0L);
    apiCost.dnsStart = RequestTagUtil.getTag(request, NetworkTimingInterceptor.DNS_TIME_START, 0L);
    apiCost.dnsCost = RequestTagUtil.getTag(request, NetworkTimingInterceptor.DNS_TIME_COST, 0L);
    apiCost.connectEstablishStart = RequestTagUtil.getTag(request, NetworkTimingInterceptor.CONNECT_TIME_START, 0L);
    apiCost.connectEstablishCost = RequestTagUtil.getTag(request, NetworkTimingInterceptor.CONNECT_TIME_COST, 0L);
    apiCost.requestStart = RequestTagUtil.getTag(request, NetworkTimingInterceptor.REQUEST_TIME_START, 0L);
    apiCost.responseStart = RequestTagUtil.getTag(request, NetworkTimingInterceptor.RESPONSE_TIME_START, 0L);
    ResponseBody body = response.body();
    // contentLength returns -1 when the size is unknown; both that case and a null body are
    // reported as 0.
    long responseSize = body != null ? body.contentLength() : 0;
    if (responseSize == -1) {
      responseSize = 0;
    }
    apiCost.responseSize = responseSize;
    // True when the Connection header contains "keep-alive". A missing header becomes an empty
    // string and yields false, and the match is case-sensitive, so "Keep-Alive" also yields false.
    apiCost.keepAlive = TextUtils.emptyIfNull(response.header("connection")).contains(KEEP_ALIVE);
    // Milliseconds from the tagged response start to the moment this wrapper received the
    // response.
    apiCost.responseCost = endTime - apiCost.responseStart;

    reportEvent(request, startTime, endTime, apiCost);
  }

  private void recordFailure(Exception exception, long startTime, long endTime) {
    ClientStat.ApiCostDetailStatEvent apiCost = new ClientStat.ApiCostDetailStatEvent();
    // There is no response on failure, so the wrapped call's own request is used and no timing
    // tags are read.
    Request request = request();

    apiCost.url = request.url().toString();
    apiCost.host = request.url().host();
    // Only http code == 0 means an error.
    apiCost.httpCode = 0;
    // The full stack trace is sent as the error text.
    apiCost.errorMessage = Log.getStackTraceString(exception);
    apiCost.responseSize = 0;
    apiCost.keepAlive = false;

    reportEvent(request, startTime, endTime, apiCost);
  }

  private void reportEvent(Request request, long startTime, long endTime,
                           ClientStat.ApiCostDetailStatEvent apiCostDetailStatEvent) {

    apiCostDetailStatEvent.errorDomain = "";

    RequestBody body = request.body();
    if (body != null) {
      try {
        // A size of -1 is stored as is, and an IOException here leaves requestSize unset.
        apiCostDetailStatEvent.requestSize = body.contentLength();
      } catch (IOException ignore) {

      }
    }

    apiCostDetailStatEvent.waitingResponseCost = 0L;
    // Wall time of the whole call as seen by this wrapper; for example, start 1000 and end 1250
    // give 250.
    apiCostDetailStatEvent.totalCost = endTime - startTime;

    apiCostDetailStatEvent.proxyUsed = false;

    // Missing headers become empty strings, so these fields never hold null.
    apiCostDetailStatEvent.requestId = TextUtils.emptyIfNull(request.header("X-REQUESTID"));
    apiCostDetailStatEvent.xKslogid = TextUtils.emptyIfNull(request.header("X-KSLOGID"));

    ClientStat.StatPackage statPackage = new ClientStat.StatPackage();
    statPackage.apiCostDetailStatEvent = apiCostDetailStatEvent;

    // Only HTTP 200 results are sampled. With apiSuccessSampleRatio 0.1, nextFloat() is at most
    // 0.1 about 10% of the time, and each kept event carries ratio 0.1 so counts can be scaled
    // back up; a ratio of 1 keeps all of them.
    if (apiCostDetailStatEvent.httpCode == 200) {
      float successSampleRatio = Kanas.get().getConfig().apiSuccessSampleRatio();
      if (random.nextFloat() <= successSampleRatio) {
        statPackage.apiCostDetailStatEvent.ratio = successSampleRatio;
        Kanas.get().addStatEvent(statPackage);
      }
    } else {
      // Every non-200 result is reported with ratio 1, including failures, which carry httpCode 0.
      statPackage.apiCostDetailStatEvent.ratio = 1.0f;
      Kanas.get().addStatEvent(statPackage);
    }
  }
}
