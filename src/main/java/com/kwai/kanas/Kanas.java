/*
 * Singleton that turns task and stat events into JSON log records and hands them to a Vader
 * Assembler. startWithConfig must run first: it stores the config and builds the Assembler once,
 * with one KanasLogUploader wired in, and until then addLog drops events. Config and Assembler are
 * volatile, so logging threads read them without the lock that startWithConfig holds.
 */
package com.kwai.kanas;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.assembler.Assembler;
import com.kuaishou.android.vader.dagger.ContextModule;
import com.kuaishou.android.vader.dagger.DaggerVaderComponent;
import com.kuaishou.android.vader.dagger.VaderModule;
import com.kuaishou.android.vader.uploader.VaderConfig;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.interfaces.KanasAgent;
import com.kwai.kanas.interfaces.KanasConfig;
import com.kwai.kanas.interfaces.Task;
import com.kwai.kanas.network.KanasLogUploader;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The event log API. startWithConfig builds the Vader pipeline; each event then becomes a JSON log
 * record that Vader persists and uploads to the configured hosts. Events before the start (or in a
 * process that never starts Kanas) are dropped. Tasks go out on the realtime or the normal channel,
 * as their common params say, and API statistics on the high-frequency channel. Vader's control
 * rules match on the attributes "eventType" ("task" or "stat") and "action".
 */
public final class Kanas {
  private static final String TAG = "Kanas";
  private static final String DATABASE_NAME = "kanas_vader.db";
  private static final Charset UTF_8 = Charset.forName("UTF-8");
  private static final Kanas INSTANCE = new Kanas();

  private final Gson gson = new Gson();
  /**
   * A default config, so getConfig and addLog never see null even before startWithConfig.
   */
  private volatile KanasConfig config = KanasConfig.builder(null).build();
  private volatile Assembler assembler;
  private KanasLogUploader uploader;

  private Kanas() {
  }

  public static Kanas get() {
    return INSTANCE;
  }

  /**
   * The first call builds the log pipeline; a later call only replaces the config it uses, hosts
   * included. Upload failures are retried three times, after 2, 4 and 8 seconds, before the
   * channel keeps the logs for its next pass.
   */
  public synchronized void startWithConfig(Application application, KanasConfig config) {
    this.config = config;
    // On a second start the Assembler and its database stay, and only the uploader's hosts follow
    // the new config; its interval is not read again.
    if (assembler != null) {
      uploader.setHosts(config.hosts());
      return;
    }
    // Vader's error callback only writes to logcat and rethrows nothing.
    Logger logger = e -> Log.e(TAG, "Log pipeline error", e);
    uploader = new KanasLogUploader(config.hosts(), 3, 1, TimeUnit.SECONDS);
    // The same uploader fills all three uploader slots of the Vader config.
    VaderConfig vaderConfig = VaderConfig.create(DATABASE_NAME, logger, uploader, uploader, uploader,
        config.logReportIntervalMs());
    assembler = DaggerVaderComponent.builder()
        .contextModule(new ContextModule(application))
        .vaderModule(new VaderModule(vaderConfig, ""))
        .build()
        .getAssembler();
  }

  /**
   * Never null: before the start it is a default config.
   */
  public KanasConfig getConfig() {
    return config;
  }

  public void addTaskEvent(Task task) {
    Map<String, String> attributes = new HashMap<>();
    attributes.put("eventType", "task");
    attributes.put("action", task.action());
    // Example: a task built with realtime(true) goes to Channel.REAL_TIME, while a task from the
    // default builder goes to Channel.NORMAL.
    addLog(attributes, gson.toJsonTree(task),
        task.commonParams().realtime() ? Channel.REAL_TIME : Channel.NORMAL);
  }

  public void addStatEvent(ClientStat.StatPackage statPackage) {
    Map<String, String> attributes = new HashMap<>();
    attributes.put("eventType", "stat");
    // Stat records carry only the eventType attribute, with no action.
    addLog(attributes, gson.toJsonTree(statPackage), Channel.HIGH_FREQ);
  }

  private void addLog(Map<String, String> attributes, JsonElement event, Channel channel) {
    // Each field is read once into a local, so one record uses a single Assembler and a single
    // config even if startWithConfig runs meanwhile.
    Assembler assembler = this.assembler;
    if (assembler == null) {
      return;
    }
    KanasConfig config = this.config;
    // The record holds eventType, the event as Gson JSON, deviceId and platform, plus abTestConfig
    // and location when the agent supplies them.
    JsonObject log = new JsonObject();
    log.addProperty("eventType", attributes.get("eventType"));
    log.add("event", event);
    log.addProperty("deviceId", config.deviceId());
    log.addProperty("platform", config.platform());
    KanasAgent agent = config.agent();
    if (agent != null) {
      Map<String, String> abTestConfig = agent.abTestConfig();
      if (abTestConfig != null) {
        log.add("abTestConfig", gson.toJsonTree(abTestConfig));
      }
      if (agent.location() != null) {
        log.add("location", gson.toJsonTree(agent.location()));
      }
    }
    // The attributes travel beside the bytes for Vader's control rules. The bytes are UTF-8 JSON
    // text, which KanasLogUploader parses back when it builds a batch.
    assembler.addLog(log.toString().getBytes(UTF_8), channel, attributes);
  }
}
