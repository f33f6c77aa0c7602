package com.kuaishou.android.vader.dagger;

import android.arch.lifecycle.i;
import android.content.Context;

import com.kuaishou.android.vader.channel.LogChannel;
import com.kuaishou.android.vader.ids.SequenceIdGenerator;
import com.kuaishou.android.vader.persistent.LogRecordPersistor;

import dagger.internal.b_2;

import javax.inject.a_2;

/**
 * Produces the realtime LogChannel. Dependencies are held as providers and resolved only when
 * get() runs.
 */
public final class VaderModule_ProvideRealtimeLogChannelFactory implements b_2<LogChannel> {
  private final VaderModule module;

  private final a_2<Context> contextProvider;

  private final a_2<LogRecordPersistor> logRecordPersistorProvider;

  private final a_2<SequenceIdGenerator> sequenceIdGeneratorProvider;

  public VaderModule_ProvideRealtimeLogChannelFactory(
      VaderModule module,
      a_2<Context> contextProvider,
      a_2<LogRecordPersistor> logRecordPersistorProvider,
      a_2<SequenceIdGenerator> sequenceIdGeneratorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.logRecordPersistorProvider = logRecordPersistorProvider;
    this.sequenceIdGeneratorProvider = sequenceIdGeneratorProvider;
  }

  @Override
  public LogChannel get() {
    // Each call pulls context, persistor and id generator, then calls the module. The module
    // builds a new LogChannel every time, so one shared channel depends on the wrapper set up in
    // DaggerVaderComponent.
    return provideRealtimeLogChannel(
        module,
        contextProvider.get(),
        logRecordPersistorProvider.get(),
        sequenceIdGeneratorProvider.get());
  }

  public static VaderModule_ProvideRealtimeLogChannelFactory create(
      VaderModule module,
      a_2<Context> contextProvider,
      a_2<LogRecordPersistor> logRecordPersistorProvider,
      a_2<SequenceIdGenerator> sequenceIdGeneratorProvider) {
    return new VaderModule_ProvideRealtimeLogChannelFactory(
        module, contextProvider, logRecordPersistorProvider, sequenceIdGeneratorProvider);
  }

  public static LogChannel provideRealtimeLogChannel(
      VaderModule instance,
      Context context,
      LogRecordPersistor logRecordPersistor,
      SequenceIdGenerator sequenceIdGenerator) {
    return i.a(
        instance.provideRealtimeLogChannel(context, logRecordPersistor, sequenceIdGenerator),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
