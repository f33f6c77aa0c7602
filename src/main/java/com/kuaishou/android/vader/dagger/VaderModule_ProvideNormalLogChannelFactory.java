/*
 * Turns VaderModule.provideNormalLogChannel into a Factory for the normal channel. It keeps the
 * module plus providers for the context, persistor and sequence-id generator, and resolves them
 * only when get is called. The static method makes the module call and rejects a null result, so
 * every path through get goes through that check.
 */
package com.kuaishou.android.vader.dagger;

import dagger.internal.Preconditions;
import android.content.Context;

import com.kuaishou.android.vader.channel.LogChannel;
import com.kuaishou.android.vader.ids.SequenceIdGenerator;
import com.kuaishou.android.vader.persistent.LogRecordPersistor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VaderModule_ProvideNormalLogChannelFactory implements Factory<LogChannel> {
  private final VaderModule module;

  private final Provider<Context> contextProvider;

  private final Provider<LogRecordPersistor> logRecordPersistorProvider;

  private final Provider<SequenceIdGenerator> sequenceIdGeneratorProvider;

  public VaderModule_ProvideNormalLogChannelFactory(
      VaderModule module,
      Provider<Context> contextProvider,
      Provider<LogRecordPersistor> logRecordPersistorProvider,
      Provider<SequenceIdGenerator> sequenceIdGeneratorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.logRecordPersistorProvider = logRecordPersistorProvider;
    this.sequenceIdGeneratorProvider = sequenceIdGeneratorProvider;
  }

  @Override
  public LogChannel get() {
    // Nothing is cached here; each get builds a new channel, and single-instance behaviour comes
    // from the DoubleCheck wrapper the component adds.
    return provideNormalLogChannel(
        module,
        contextProvider.get(),
        logRecordPersistorProvider.get(),
        sequenceIdGeneratorProvider.get());
  }

  public static VaderModule_ProvideNormalLogChannelFactory create(
      VaderModule module,
      Provider<Context> contextProvider,
      Provider<LogRecordPersistor> logRecordPersistorProvider,
      Provider<SequenceIdGenerator> sequenceIdGeneratorProvider) {
    return new VaderModule_ProvideNormalLogChannelFactory(
        module, contextProvider, logRecordPersistorProvider, sequenceIdGeneratorProvider);
  }

  public static LogChannel provideNormalLogChannel(
      VaderModule instance,
      Context context,
      LogRecordPersistor logRecordPersistor,
      SequenceIdGenerator sequenceIdGenerator) {
    // A null channel from the module throws a NullPointerException with this message instead of
    // being passed on.
    return Preconditions.checkNotNull(
        instance.provideNormalLogChannel(context, logRecordPersistor, sequenceIdGenerator),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
