/*
 * Supplies the library's singletons from one VaderConfig and a control-config string: a database
 * named by the config, the config's logger, and three upload channels that differ only in channel
 * kind, uploader and final millisecond argument. Context, persistor and sequence-id generator come
 * in from the graph rather than from this module.
 */
package com.kuaishou.android.vader.dagger;

import android.arch.persistence.room.Room;
import android.content.Context;

import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.channel.LogChannel;
import com.kuaishou.android.vader.ids.SequenceIdGenerator;
import com.kuaishou.android.vader.persistent.LogRecordDatabase;
import com.kuaishou.android.vader.persistent.LogRecordPersistor;
import com.kuaishou.android.vader.uploader.VaderConfig;

import dagger.Provides;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

@dagger.Module
public class VaderModule {

  private VaderConfig config;

  private String logControlConfig;

  public VaderModule(VaderConfig config, String logControlConfig) {
    this.config = config;
    this.logControlConfig = logControlConfig;
  }

  @Provides
  @Singleton
  LogRecordDatabase provideDatabase(Context context) {
    return Room.databaseBuilder(context, LogRecordDatabase.class, config.databaseName()).build();
  }

  @Provides
  @Singleton
  Logger provideLogger() {
    return config.logger();
  }

  /**
   * The Named strings are what keep the three LogChannel bindings apart; an injection point must
   * use exactly the same string.
   */
  @Provides
  @Singleton
  @Named("channel.realtime")
  LogChannel provideRealtimeLogChannel(
      Context context, LogRecordPersistor logRecordPersistor, SequenceIdGenerator sequenceIdGenerator) {
    // Channels read config.logger() directly instead of the injected Logger, which resolves to the
    // same call; the final argument evaluates to 100 ms.
    return new LogChannel(
        context,
        Channel.REAL_TIME,
        config.logger(),
        config.realtimeUploader(),
        logRecordPersistor,
        sequenceIdGenerator,
        TimeUnit.MILLISECONDS.toMillis(100)
    );
  }

  @Provides
  @Singleton
  @Named("channel.highFreq")
  LogChannel provideHighFreqLogChannel(
      Context context, LogRecordPersistor logRecordPersistor, SequenceIdGenerator sequenceIdGenerator) {
    // The final argument evaluates to 5000 ms.
    return new LogChannel(
        context,
        Channel.HIGH_FREQ,
        config.logger(),
        config.highFreqUploader(),
        logRecordPersistor,
        sequenceIdGenerator,
        TimeUnit.SECONDS.toMillis(5)
    );
  }

  /**
   * Uploads at the configured log report interval.
   */
  @Provides
  @Singleton
  @Named("channel.normal")
  LogChannel provideNormalLogChannel(
      Context context, LogRecordPersistor logRecordPersistor, SequenceIdGenerator sequenceIdGenerator) {
    return new LogChannel(
        context,
        Channel.NORMAL,
        config.logger(),
        config.normalUploader(),
        logRecordPersistor,
        sequenceIdGenerator,
        config.logReportIntervalMs()
    );
  }

  @Provides
  @Singleton
  @Named("controlConfig.log")
  String provideLogControlConfig() {
    // Returned as given; a null string passes the constructor but fails the factory's non-null
    // check when it is first requested.
    return logControlConfig;
  }

  @Provides
  @Singleton
  VaderConfig provideVaderConfig() {
    return config;
  }
}
