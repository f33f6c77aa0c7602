/*
 * Vader calls upload with a batch of stored records. toBody packs them into one JSON body, and
 * post sends it to the current host and reads the LogResponse. upload runs post inside an RxJava
 * Observable so RetryWithBackoff can repeat it. Each failed post advances the shared hostIndex, so
 * the repeat goes to the next host.
 */
package com.kwai.kanas.network;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.kuaishou.android.vader.config.LogResponse;
import com.kuaishou.android.vader.persistent.LogRecord;
import com.kuaishou.android.vader.uploader.LogUploader;
import com.kwai.kanas.services.RetryWithBackoff;

import io.reactivex.Observable;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a batch of Kanas logs as JSON to the log server:
 * {"logs":[{"seqId":n,"channelType":c,"clientTimestamp":t,"payload":{..the log..}}]}; the server
 * answers with a LogResponse. A failed attempt, including any non-2xx answer (the
 * HttpEventLogInterceptor turns it into an exception), moves on to the next host and is retried
 * with exponential back-off.
 */
public class KanasLogUploader implements LogUploader {
  static final String PATH = "/rest/log/kanas/upload";
  private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  /**
   * Volatile so that setHosts, called from Kanas.startWithConfig, reaches upload threads; post
   * reads it once per attempt.
   */
  private volatile List<String> hosts;
  private final int maxRetries;
  private final long initialRetryInterval;
  private final TimeUnit retryUnit;
  private final OkHttpClient client =
      new OkHttpClient.Builder().addInterceptor(new HttpEventLogInterceptor()).build();
  /**
   * Shared across uploads: after a failure, every later upload starts from the next host.
   */
  private final AtomicInteger hostIndex = new AtomicInteger();
  private final Gson gson = new Gson();

  public KanasLogUploader(List<String> hosts, int maxRetries, long initialRetryInterval,
                          TimeUnit retryUnit) {
    this.hosts = hosts;
    this.maxRetries = maxRetries;
    this.initialRetryInterval = initialRetryInterval;
    this.retryUnit = retryUnit;
  }

  public void setHosts(List<String> hosts) {
    this.hosts = hosts;
  }

  @Override
  public LogResponse upload(List<LogRecord> logs) throws IOException {
    // Built once, outside the retry and the try, so every attempt sends the same bytes.
    final byte[] body = toBody(logs);
    try {
      return Observable.fromCallable(() -> post(body))
          .retryWhen(RetryWithBackoff.retryWithBackoff(maxRetries, initialRetryInterval, 2, retryUnit))
          .blockingFirst();
    } catch (RuntimeException e) {
      throw new IOException("Log upload failed", e);
    }
  }

  private byte[] toBody(List<LogRecord> logs) {
    JsonArray array = new JsonArray();
    JsonParser parser = new JsonParser();
    for (LogRecord record : logs) {
      JsonObject log = new JsonObject();
      log.addProperty("seqId", record.seqId);
      log.addProperty("channelType", record.channelType);
      log.addProperty("clientTimestamp", record.clientTimestamp);
      // The payload is parsed back into JSON so it nests as an object instead of an escaped
      // string.
      log.add("payload", parser.parse(new String(record.payload, UTF_8)));
      array.add(log);
    }
    JsonObject batch = new JsonObject();
    batch.add("logs", array);
    return batch.toString().getBytes(UTF_8);
  }

  private LogResponse post(byte[] body) throws IOException {
    int index = hostIndex.get();
    List<String> hosts = this.hosts;
    // Example: with two hosts and hostIndex 3, 3 % 2 = 1 picks the second host.
    String host = hosts.get(index % hosts.size());
    String baseUrl = host.contains("://") ? host : "https://" + host;
    Request request = new Request.Builder()
        .url(baseUrl + PATH)
        .post(RequestBody.create(JSON, body))
        .build();
    try (Response response = client.newCall(request).execute()) {
      LogResponse logResponse = gson.fromJson(response.body().charStream(), LogResponse.class);
      // Gson returns null for an empty body, and that counts as a failure, so the next host is
      // tried.
      if (logResponse == null) {
        throw new IOException("Empty log response from " + host);
      }
      return logResponse;
    } catch (IOException | JsonParseException e) {
      // compareAndSet moves the index only if no other failing upload has already moved it off
      // this host. So two concurrent failures on host 0 land on host 1, not host 2.
      hostIndex.compareAndSet(index, index + 1);
      throw e;
    }
  }
}
