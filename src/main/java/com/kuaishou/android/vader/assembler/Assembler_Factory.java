/*
 * Dagger factory for Assembler. It holds one Provider per constructor argument and builds an
 * Assembler from them on demand. Neither the constructor nor create calls any provider, so nothing
 * is resolved until get().
 */
package com.kuaishou.android.vader.assembler;

import com.kuaishou.android.vader.channel.LogChannel;
import com.kuaishou.android.vader.ids.SequenceIdGenerator;
import com.kuaishou.android.vader.persistent.LogRecordPersistor;
import com.kuaishou.android.vader.uploader.VaderConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class Assembler_Factory implements Factory<Assembler> {
  private final Provider<VaderConfig> configProvider;

  private final Provider<LogRecordPersistor> persistorProvider;

  private final Provider<SequenceIdGenerator> sequenceIdGeneratorProvider;

  private final Provider<LogChannel> realtimeChannelProvider;

  private final Provider<LogChannel> highFreqChannelProvider;

  private final Provider<LogChannel> normalChannelProvider;

  private final Provider<String> logControlConfigProvider;

  public Assembler_Factory(
      Provider<VaderConfig> configProvider,
      Provider<LogRecordPersistor> persistorProvider,
      Provider<SequenceIdGenerator> sequenceIdGeneratorProvider,
      Provider<LogChannel> realtimeChannelProvider,
      Provider<LogChannel> highFreqChannelProvider,
      Provider<LogChannel> normalChannelProvider,
      Provider<String> logControlConfigProvider) {
    this.configProvider = configProvider;
    this.persistorProvider = persistorProvider;
    this.sequenceIdGeneratorProvider = sequenceIdGeneratorProvider;
    this.realtimeChannelProvider = realtimeChannelProvider;
    this.highFreqChannelProvider = highFreqChannelProvider;
    this.normalChannelProvider = normalChannelProvider;
    this.logControlConfigProvider = logControlConfigProvider;
  }

  /**
   * Each call builds a new Assembler, with its own thread and freshly parsed rules, from whatever
   * the providers return at that moment.
   */
  @Override
  public Assembler get() {
    // The three LogChannel providers share one type. Only argument position tells real-time,
    // high-frequency and normal apart, so this order must follow the constructor's @Named
    // parameters.
    return new Assembler(
        configProvider.get(),
        persistorProvider.get(),
        sequenceIdGeneratorProvider.get(),
        realtimeChannelProvider.get(),
        highFreqChannelProvider.get(),
        normalChannelProvider.get(),
        logControlConfigProvider.get());
  }

  /**
   * Static entry point. It takes the same argument order as the constructor and calls no provider.
   */
  public static Assembler_Factory create(
      Provider<VaderConfig> configProvider,
      Provider<LogRecordPersistor> persistorProvider,
      Provider<SequenceIdGenerator> sequenceIdGeneratorProvider,
      Provider<LogChannel> realtimeChannelProvider,
      Provider<LogChannel> highFreqChannelProvider,
      Provider<LogChannel> normalChannelProvider,
      Provider<String> logControlConfigProvider) {
    return new Assembler_Factory(
        configProvider,
        persistorProvider,
        sequenceIdGeneratorProvider,
        realtimeChannelProvider,
        highFreqChannelProvider,
        normalChannelProvider,
        logControlConfigProvider);
  }
}
