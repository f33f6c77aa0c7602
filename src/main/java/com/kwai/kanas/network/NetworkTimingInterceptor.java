/*
 * Measures the DNS, connect and request stages of one OkHttp call by splicing extra interceptors
 * into the running chain. intercept reads the chain's interceptor list by reflection, inserts
 * fresh per-call hooks next to RetryAndFollowUpInterceptor, ConnectInterceptor and
 * CallServerInterceptor, and then proceeds. Each hook stores an elapsedRealtime timestamp in its
 * own field, and the DNS hook also swaps the Address's Dns for a timing wrapper. After the chain
 * returns, the stored values are written as tags onto the request that the returned response
 * carries, where LoggedCall reads them back.
 */
package com.kwai.kanas.network;

import android.os.SystemClock;

import com.kwai.middleware.azeroth.network.RequestTagUtil;
import com.kwai.middleware.azeroth.utils.JavaCalls;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Address;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;
import okhttp3.internal.connection.ConnectInterceptor;
import okhttp3.internal.http.CallServerInterceptor;
import okhttp3.internal.http.RetryAndFollowUpInterceptor;

/**
 * A network interceptor which is used to record the metrics of a request.
 */
@Deprecated
public class NetworkTimingInterceptor implements Interceptor {
  /**
   * Tag keys shared with LoggedCall; each value is an elapsedRealtime millisecond reading or a
   * difference of two such readings.
   */
  public static final String DNS_TIME_START = "dns-time-start";
  public static final String DNS_TIME_COST = "dns-time-cost";
  public static final String CONNECT_TIME_START = "connect-time-start";
  public static final String CONNECT_TIME_COST = "connect-time-cost";
  public static final String REQUEST_TIME_START = "request-time-start";
  public static final String REQUEST_TIME_COST = "request-time-cost";
  @SuppressWarnings("WeakerAccess")
  public static final String RESPONSE_TIME_START = "response-time-start";

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    // The chain's private interceptors list is taken by reflection. The hooks added below take
    // effect only because the rest of the chain is read from this same list.
    @SuppressWarnings("unchecked")
    List<Interceptor> interceptors = (List<Interceptor>) JavaCalls.getField(chain, "interceptors");

    // Without the list no hook can be placed, so the call fails with a RuntimeException instead of
    // going ahead untimed.
    if (interceptors == null) {
      throw new RuntimeException("bug!");
    }

    // New hook instances are created for each call, so their fields hold timings for this call
    // only.
    DnsTimingInterceptor dnsTimingInterceptor = new DnsTimingInterceptor();
    ConnectStartInterceptor connectStartInterceptor = new ConnectStartInterceptor();
    ConnectEndInterceptor connectEndInterceptor = new ConnectEndInterceptor();
    RequestStartInterceptor requestStartInterceptor = new RequestStartInterceptor();

    // Hook dns.
    int i = -1;
    for (int j = 0; j < interceptors.size(); j++) {
      Interceptor interceptor = interceptors.get(j);
      if (interceptor instanceof RetryAndFollowUpInterceptor) {
        i = j;
        break;
      }
    }

    // If RetryAndFollowUpInterceptor is absent, no DNS hook is added and the DNS tags are skipped
    // further down.
    if (i != -1) {
      // The DNS hook runs right after RetryAndFollowUpInterceptor, which prepares the address.
      interceptors.add(i + 1, dnsTimingInterceptor);
    }

    // Hook connect.
    i = -1;
    for (int j = 0; j < interceptors.size(); j++) {
      Interceptor interceptor = interceptors.get(j);
      if (interceptor instanceof ConnectInterceptor) {
        i = j;
        break;
      }
    }

    // The end hook is inserted first, at i + 1, so that ConnectInterceptor is still at index i for
    // the start hook. For example, [A, Connect, B] with i = 1 becomes [A, Start, Connect, End, B],
    // which brackets the connection step.
    if (i != -1) {
      interceptors.add(i + 1, connectEndInterceptor);
      interceptors.add(i, connectStartInterceptor);
    }

    // Hook request.
    i = -1;
    for (int j = 0; j < interceptors.size(); j++) {
      Interceptor interceptor = interceptors.get(j);
      if (interceptor instanceof CallServerInterceptor) {
        i = j;
        break;
      }
    }

    if (i != -1) {
      // Placed immediately before CallServerInterceptor so the timestamp is taken just before it runs.
      interceptors.add(i, requestStartInterceptor);
    }

    // Everything downstream, including the inserted hooks, runs inside this call; any hook that
    // never ran leaves its field at 0.
    Response response = chain.proceed(chain.request());
    // Taken once the downstream chain has returned, this value is both the end of the request
    // stage and the response start.
    long startResponse = SystemClock.elapsedRealtime();

    TimedDns timedDns = dnsTimingInterceptor.timedDns;
    Request request = response.request();
    // No DNS tags when the chain answered before reaching the DNS hook.
    if (timedDns != null) {
      request = RequestTagUtil.setTag(request, DNS_TIME_START, timedDns.lookupStart);
      request = RequestTagUtil.setTag(request, DNS_TIME_COST, timedDns.lookupCost);
    }
    request = RequestTagUtil.setTag(request, CONNECT_TIME_START, connectStartInterceptor.connectStartTime);
    // Connect cost is the time from reaching ConnectInterceptor until it passed control on; for
    // example, 1000 and 1040 give 40.
    request = RequestTagUtil.setTag(request, CONNECT_TIME_COST,
        connectEndInterceptor.connectEndTime - connectStartInterceptor.connectStartTime);
    request = RequestTagUtil.setTag(request, REQUEST_TIME_START, requestStartInterceptor.requestStartTime);
    // Request cost runs from just before CallServerInterceptor until the chain returned here.
    request = RequestTagUtil.setTag(request, REQUEST_TIME_COST,
        startResponse - requestStartInterceptor.requestStartTime);
    request = RequestTagUtil.setTag(request, RESPONSE_TIME_START, startResponse);

    // setTag returns a request that must be kept, so the response is rebuilt to carry the last
    // tagged request.
    return response.newBuilder().request(request).build();
  }

  /**
   * A Dns wrapper that records when its latest lookup started and how long it took; a later lookup
   * on the same wrapper overwrites both values.
   */
  static class TimedDns implements Dns {
    final Dns delegate;
    long lookupStart;
    long lookupCost;

    public TimedDns(Dns delegate) {
      this.delegate = delegate;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
      lookupStart = SystemClock.elapsedRealtime();
      List<InetAddress> lookupResult = delegate.lookup(hostname);
      lookupCost = SystemClock.elapsedRealtime() - lookupStart;
      return lookupResult;
    }

    /**
     * Equality and hash follow the wrapped Dns, so an Address holding the wrapper compares by its
     * delegate.
     */
    @Override
    public boolean equals(Object other) {
      if (other instanceof TimedDns) {
        TimedDns timedDns = (TimedDns) other;
        return delegate.equals(timedDns.delegate);
      } else {
        return false;
      }
    }

    @Override
    public int hashCode() {
      return delegate == null ? super.hashCode() : delegate.hashCode();
    }
  }

  class DnsTimingInterceptor implements Interceptor {
    TimedDns timedDns;

    @Override
    public Response intercept(Chain chain) throws IOException {
      // The call's Address is held by its transmitter's exchange finder.
      Address address = (Address) JavaCalls.getField(
          JavaCalls.getField(((RealInterceptorChain) chain).transmitter(), "exchangeFinder"), "address");
      // The wrapper replaces the Address's own dns field, so a lookup made later while connecting
      // goes through it and is timed; if no lookup happens, its fields stay 0.
      timedDns = new TimedDns(address.dns());
      JavaCalls.setField(address, "dns", timedDns);
      return chain.proceed(chain.request());
    }
  }

  /**
   * Records when the chain reaches ConnectInterceptor.
   */
  class ConnectStartInterceptor implements Interceptor {
    long connectStartTime;

    @Override
    public Response intercept(Chain chain) throws IOException {
      connectStartTime = SystemClock.elapsedRealtime();
      return chain.proceed(chain.request());
    }
  }

  /**
   * Records when ConnectInterceptor has finished connecting and passed control on.
   */
  class ConnectEndInterceptor implements Interceptor {
    long connectEndTime;

    @Override
    public Response intercept(Chain chain) throws IOException {
      connectEndTime = SystemClock.elapsedRealtime();
      return chain.proceed(chain.request());
    }
  }

  /**
   * Records the moment just before CallServerInterceptor runs.
   */
  class RequestStartInterceptor implements Interceptor {
    long requestStartTime;

    @Override
    public Response intercept(Chain chain) throws IOException {
      requestStartTime = SystemClock.elapsedRealtime();
      return chain.proceed(chain.request());
    }
  }
}
