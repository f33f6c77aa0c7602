/*
 * Measures the phases of one OkHttp call from its EventListener callbacks and reports them as an
 * ApiCostDetailStatEvent inside a StatPackage. Each callback stamps a
 * SystemClock.elapsedRealtime() time or a size into RequestTimings, and fillEvent turns those
 * stamps into start times and durations once the call ends or fails. callEnd logs at once unless
 * delayLogToResponseParsed() was called; in that case responseParseEnded(code) records the code
 * and then logs. callFailed always logs. The factory makes a new listener per call, so timings and
 * apiCostEvent belong to that call, and sampleAndReport reports every failed or retried call and
 * samples successful ones.
 */
package com.kwai.kanas.network;

import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.Kanas;
import com.kwai.middleware.azeroth.utils.JavaCalls;
import com.kwai.middleware.azeroth.utils.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * {@code EventListener} to log statistics.
 */
public class HttpEventLogListener extends EventListener {
    /**
     * Shared by all callbacks of this listener; fields stay 0 or null for phases that never
     * happen, such as DNS and connect when a pooled connection is reused.
     */
    private final RequestTimings timings = new RequestTimings();
    /**
     * Set by delayLogToResponseParsed(); when true, callEnd fills the event but leaves logging to
     * responseParseEnded.
     */
    private boolean logDelayed = false;
    private static final Random random = new Random();
    public interface ApiLogger {
        void log(ClientStat.StatPackage event, boolean success, boolean retry);
    }
    public final ApiLogger mApiLogger;
    /**
     * Reused by every fillEvent call; fields that fillEvent sets only conditionally keep their
     * earlier value, or the proto default, when the condition fails.
     */
    private ClientStat.ApiCostDetailStatEvent apiCostEvent = new ClientStat.ApiCostDetailStatEvent();

    public HttpEventLogListener(@NonNull ApiLogger apiLogger) {
        mApiLogger = apiLogger;
    }

    @Override
    public void callStart(Call call) {
        timings.callStartTime = SystemClock.elapsedRealtime();
        super.callStart(call);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        timings.dnsStartTime = SystemClock.elapsedRealtime();
        super.dnsStart(call, domainName);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        timings.dnsEndTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        // Overwritten on each connect attempt, so when several routes are tried the connect cost
        // covers only the last one; connectEnd and connectFailed both close it.
        timings.connectStartTime = SystemClock.elapsedRealtime();
        super.connectStart(call, inetSocketAddress, proxy);
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
    }

    @Override
    public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
        super.secureConnectEnd(call, handshake);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        timings.connectEndTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
        // InetSocketAddress.getHostString() exists only from API 19, so on older devices
        // resolvedHost stays null and fillEvent keeps the URL host.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Since API19, remember the host string of the address whose connection failed.
            timings.resolvedHost = inetSocketAddress.getHostString();
        }

        timings.connectEndTime = SystemClock.elapsedRealtime();

        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
    }

    @Override
    public void requestHeadersStart(Call call) {
        timings.requestHeadersStartTime = SystemClock.elapsedRealtime();
        super.requestHeadersStart(call);
    }

    @Override
    public void requestHeadersEnd(Call call, Request req) {
        timings.request = req;
        // Marks the end of sending headers; requestBodyEnd moves it later when a body follows, so
        // requestCost spans both headers and body.
        timings.requestSentTime = SystemClock.elapsedRealtime();
        super.requestHeadersEnd(call, req);
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        timings.requestSentTime = SystemClock.elapsedRealtime();
        timings.requestSize = byteCount;
        super.requestBodyEnd(call, byteCount);
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        timings.httpCode = response.code();
        if (response != null && response.request() != null) {
            // Use response request if presented.
            timings.request = response.request();
        }

        super.responseHeadersEnd(call, response);
    }

    @Override
    public void responseBodyStart(Call call) {
        // Taken when body reading begins, so waitingResponseCost (responseStartTime minus
        // requestSentTime) includes the wait for response headers.
        timings.responseStartTime = SystemClock.elapsedRealtime();
        super.responseBodyStart(call);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        timings.responseEndTime = SystemClock.elapsedRealtime();
        timings.responseSize = byteCount;
        super.responseBodyEnd(call, byteCount);
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);

        // Prefers the request seen at the network layer, which interceptors may have rewritten,
        // over the call's original request.
        Request request = call.request();
        if (timings.request != null) {
            request = timings.request;
        }

        if (request != null) {
            // Any retryTimes query parameter, even one with an empty value, makes logStatEvent
            // report the call as a retry.
            timings.retryTimes = request.url().queryParameter("retryTimes");
        }

        fillEvent(timings.request != null ? timings.request : call.request());
        // Fill http code into stat package.
        if (timings.httpCode != 0) {
            apiCostEvent.httpCode = (int) timings.httpCode;
        }

        // With delayed logging, the filled event waits for responseParseEnded, which adds the
        // parse result code before logging.
        if (!logDelayed) {
            logStatEvent();
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);

        // Lookup order for the request: the network-layer request, else the call's own, then
        // overridden by the request carried by the first HttpEventLogException in the cause chain,
        // which HttpEventLogInterceptor attaches when it wraps a failure or a non-2xx response.
        Request request = call.request();
        if (timings.request != null) {
            request = timings.request;
        }

        Throwable t = ioe;
        while (t != null) {
            if (t instanceof HttpEventLogException) {
                HttpEventLogException exception = (HttpEventLogException) t;
                Request exceptionRequest = exception.request;
                if (exceptionRequest != null) {
                    request = exceptionRequest;
                }

                break;
            }

            t = t.getCause();
        }


        // Reflection fallback used only when no request is known yet. It finds the first cause
        // assignable to the RetrofitException class loaded by name and reads its mRequest field; a
        // missing class or a failed read is swallowed and request stays null.
        if (request == null) {
            // Try RetrofitException if interceptor not handle.
            try {
                Class<?> retrofitExceptionClass =
                        Class.forName("com.yxcorp.retrofit.model.RetrofitException");
                t = ioe;
                while (t != null) {
                    if (retrofitExceptionClass != null
                            && retrofitExceptionClass.isAssignableFrom(t.getClass())) {

                        Object exceptionRequest = JavaCalls.getField(t, "mRequest");
                        if (exceptionRequest != null) {
                            request = (Request) exceptionRequest;
                        }

                        break;
                    }

                    t = t.getCause();
                }

            } catch (Exception e) {
                // Do noting.
            }
        }

        fillEvent(request);

        if (request != null) {
            timings.retryTimes = request.url().queryParameter("retryTimes");
        }

        // Reset so that a failure with no known status reports 0. The code from response headers
        // wins; otherwise retrofit2.HttpException.code() is read by reflection from the first
        // matching cause, and a missing retrofit2 class is tolerated.
        apiCostEvent.httpCode = 0;
        // Fill http code into stat package.
        if (timings.httpCode != 0) {
            apiCostEvent.httpCode = (int) timings.httpCode;

        } else {
            try {
                Class<?> httpExceptionClass = Class.forName("retrofit2.HttpException");
                t = ioe;
                while (t != null) {
                    if (httpExceptionClass.isAssignableFrom(t.getClass())) {
                        apiCostEvent.httpCode = (int) JavaCalls.callMethod(t, "code");

                        break;
                    }

                    t = t.getCause();
                }

            } catch (Exception e) {
                // Do nothing.
            }
        }

        // Log.getStackTraceString can return an empty string, for example when an
        // UnknownHostException is in the chain, so the exception's toString() is used instead.
        apiCostEvent.errorMessage = Log.getStackTraceString(ioe);
        if (TextUtils.isEmpty(apiCostEvent.errorMessage)) {
            apiCostEvent.errorMessage = TextUtils.emptyIfNull(ioe.toString());
        }

        logStatEvent();
    }

    /**
     * Writes each duration only when its end is later than its start, so a phase that never ran
     * leaves its cost untouched. For example, dnsStart 1000 and dnsEnd 1040 give dnsCost 40, while
     * both at 0 give nothing. totalCost runs from callStartTime to the moment fillEvent is called.
     */
    private void fillEvent(Request request) {
        apiCostEvent.dnsStart = timings.dnsStartTime;
        if (timings.dnsEndTime > timings.dnsStartTime) {
            apiCostEvent.dnsCost = timings.dnsEndTime - timings.dnsStartTime;
        }

        apiCostEvent.connectEstablishStart = timings.connectStartTime;
        if (timings.connectEndTime > timings.connectStartTime) {
            apiCostEvent.connectEstablishCost = timings.connectEndTime - timings.connectStartTime;
        }

        if (timings.requestSentTime > timings.requestHeadersStartTime) {
            apiCostEvent.requestCost = timings.requestSentTime - timings.requestHeadersStartTime;
        }

        if (timings.responseStartTime > timings.requestSentTime) {
            apiCostEvent.waitingResponseCost = timings.responseStartTime - timings.requestSentTime;
        }

        if (timings.responseEndTime > timings.responseStartTime) {
            apiCostEvent.responseCost = timings.responseEndTime - timings.responseStartTime;
        }

        apiCostEvent.requestStart = timings.requestHeadersStartTime;
        apiCostEvent.responseStart = timings.responseStartTime;
        apiCostEvent.requestSize = timings.requestSize;
        apiCostEvent.responseSize = timings.responseSize;
        apiCostEvent.totalCost = SystemClock.elapsedRealtime() - timings.callStartTime;
        apiCostEvent.responseSummary = "statistics_event_listener";

        if (request != null && request.url() != null) {
            HttpUrl url = request.url();
            apiCostEvent.url = url.toString();
            apiCostEvent.host = url.host();

            // Replace the url host with the host string recorded on connection failure.
            if (!TextUtils.isEmpty(timings.resolvedHost)) {
                apiCostEvent.url = apiCostEvent.url.replace(apiCostEvent.host, timings.resolvedHost);
                apiCostEvent.host = timings.resolvedHost;
            }

            apiCostEvent.host = formatHost(apiCostEvent.host, request.header("Host"), url.port());
        }
    }

    /**
     * Delay logging event to response parsed.
     */
    public void delayLogToResponseParsed() {
        logDelayed = true;
    }

    /**
     * Stores the parse result as errorCode and logs only if logging was delayed; otherwise callEnd
     * has already logged the event.
     */
    public void responseParseEnded(int code) {
        apiCostEvent.errorCode = code;

        if (logDelayed) {
            logStatEvent();
        }
    }

    private void logStatEvent() {
        ClientStat.StatPackage event = new ClientStat.StatPackage();
        event.apiCostDetailStatEvent = apiCostEvent;
        // Success means exactly HTTP 200, so a 204 or a failed call with code 0 counts as
        // unsuccessful; retry means a retryTimes query parameter was found.
        mApiLogger.log(
                event,
                apiCostEvent.httpCode == 200,
                timings.retryTimes != null
        );
    }

    /**
     * Format host with host header and port.
     */
    private static String formatHost(String host, String hostHeader, int port) {
        // Ports 80, 443 and 0 leave the host unchanged. Any other port is appended, followed by
        // the Host header when present, so host "h1", port 8080 and header "h2" give "h1:8080:h2".
        if (port == 80 || port == 0 || port == 443) {
            return host;

        } else {
            StringBuilder hostBuilder = new StringBuilder(host);
            hostBuilder.append(":").append(port);

            if (!TextUtils.isEmpty(hostHeader)) {
                hostBuilder.append(":").append(hostHeader);
            }

            return hostBuilder.toString();
        }
    }

    private static EventListener createListener(Call call) {
        return new HttpEventLogListener(HttpEventLogListener::sampleAndReport);
    }

    public static EventListener.Factory createEventListenerFactory() {
        return HttpEventLogListener::createListener;
    }

    public static void sampleAndReport(
            ClientStat.StatPackage event, boolean success, boolean retry
    ) {
        // Failed or retried calls are always reported with ratio 1.0. Successful ones pass when
        // nextFloat(), which lies in [0, 1), is at most the configured ratio. A ratio of 0.1 keeps
        // about one in ten and stamps 0.1 on each kept event, and 1.0 keeps all.
        if (!success || retry) {
            // All retry request and failed request should be reported.
            event.apiCostDetailStatEvent.ratio = 1.0f;
            Kanas.get().addStatEvent(event);

        } else {
            float sampleRatio = Kanas.get().getConfig().apiSuccessSampleRatio();
            if (random.nextFloat() <= sampleRatio) {
                event.apiCostDetailStatEvent.ratio = sampleRatio;
                Kanas.get().addStatEvent(event);
            }
        }
    }

    /**
     * Mutable per-call state written by the callbacks and read by fillEvent, callEnd, callFailed
     * and logStatEvent.
     */
    private static class RequestTimings {
        /** Time of call start. */
        long callStartTime;

        /** Time of start resolving domain name. */
        long dnsStartTime;

        /** Time of resolving success or failed. */
        long dnsEndTime;

        /** Time of staring connect to host. */
        long connectStartTime;

        /** Time of connect success or failed. */
        long connectEndTime;

        /** Time of staring send request to host. */
        long requestHeadersStartTime;

        /** Time of end sending request to host. */
        long requestSentTime;

        /** Time of receiving first response packet. */
        long responseStartTime;

        /** Time of reading response body completed. */
        long responseEndTime;

        /** The total size of response. */
        long responseSize;

        /** The total size of request. */
        long requestSize;

        /** The http code. */
        long httpCode;

        String spareText;

        long spareTimeA;

        long spareTimeB;

        long spareTimeC;

        long spareTimeD;

        /** Host string of the address whose connection failed. */
        String resolvedHost;

        long spareTimeE;

        long spareTimeF;

        /** Retry times. */
        String retryTimes;

        /** The request. It may be modified by interceptors. */
        transient Request request;
    }
}
