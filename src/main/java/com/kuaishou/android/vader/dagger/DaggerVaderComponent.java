/*
 * Wires the logging library's object graph: initialize builds a chain of memoizing providers from
 * the two modules, and getAssembler pulls the Assembler out of that chain. Wiring creates no
 * objects; each one is built on its first get and then reused. Asking for the Assembler therefore
 * builds, in turn, the config, persistor, sequence-id generator, the three channels and the
 * control-config string it depends on. Every channel receives the same context, persistor and
 * generator providers, so all three share one instance of each per component.
 */
package com.kuaishou.android.vader.dagger;

import dagger.internal.Preconditions;
import android.content.Context;

import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.assembler.Assembler;
import com.kuaishou.android.vader.assembler.Assembler_Factory;
import com.kuaishou.android.vader.channel.LogChannel;
import com.kuaishou.android.vader.ids.SequenceIdGenerator;
import com.kuaishou.android.vader.ids.SequenceIdGenerator_Factory;
import com.kuaishou.android.vader.persistent.LogRecordDatabase;
import com.kuaishou.android.vader.persistent.LogRecordPersistor;
import com.kuaishou.android.vader.persistent.LogRecordPersistor_Factory;
import com.kuaishou.android.vader.uploader.VaderConfig;

import javax.inject.Provider;

public final class DaggerVaderComponent implements VaderComponent {
  /**
   * Every provider field is set once in initialize and wrapped by DoubleCheck, so it returns one
   * lazily created, thread-safe instance for this component.
   */
  private Provider<VaderConfig> provideVaderConfigProvider;

  private Provider<Logger> provideLoggerProvider;

  private Provider<Context> provideContextProvider;

  private Provider<LogRecordDatabase> provideDatabaseProvider;

  private Provider<LogRecordPersistor> logRecordPersistorProvider;

  private Provider<SequenceIdGenerator> sequenceIdGeneratorProvider;

  /**
   * The three channel providers use separate factories from the same module, matching its named
   * bindings for the realtime, high-frequency and normal channels.
   */
  private Provider<LogChannel> provideRealtimeLogChannelProvider;

  private Provider<LogChannel> provideHighFreqLogChannelProvider;

  private Provider<LogChannel> provideNormalLogChannelProvider;

  private Provider<String> provideLogControlConfigProvider;

  private Provider<Assembler> assemblerProvider;

  private DaggerVaderComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each provider is assigned after every provider it receives, because the
   * factories capture the field values at this point; moving the database line above the context
   * line would hand it a null provider.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.provideVaderConfigProvider =
        dagger.internal.DoubleCheck.provider(VaderModule_ProvideVaderConfigFactory.create(builder.vaderModule));

    this.provideLoggerProvider =
        dagger.internal.DoubleCheck.provider(VaderModule_ProvideLoggerFactory.create(builder.vaderModule));

    this.provideContextProvider =
        dagger.internal.DoubleCheck.provider(ContextModule_ProvideContextFactory.create(builder.contextModule));

    this.provideDatabaseProvider =
        dagger.internal.DoubleCheck.provider(
            VaderModule_ProvideDatabaseFactory.create(
                builder.vaderModule, provideContextProvider));

    this.logRecordPersistorProvider =
        dagger.internal.DoubleCheck.provider(
            LogRecordPersistor_Factory.create(provideLoggerProvider, provideDatabaseProvider));

    this.sequenceIdGeneratorProvider =
        dagger.internal.DoubleCheck.provider(
            SequenceIdGenerator_Factory.create(
                provideContextProvider, provideDatabaseProvider, provideLoggerProvider));

    this.provideRealtimeLogChannelProvider =
        dagger.internal.DoubleCheck.provider(
            VaderModule_ProvideRealtimeLogChannelFactory.create(
                builder.vaderModule,
                provideContextProvider,
                logRecordPersistorProvider,
                sequenceIdGeneratorProvider));

    this.provideHighFreqLogChannelProvider =
        dagger.internal.DoubleCheck.provider(
            VaderModule_ProvideHighFreqLogChannelFactory.create(
                builder.vaderModule,
                provideContextProvider,
                logRecordPersistorProvider,
                sequenceIdGeneratorProvider));

    this.provideNormalLogChannelProvider =
        dagger.internal.DoubleCheck.provider(
            VaderModule_ProvideNormalLogChannelFactory.create(
                builder.vaderModule,
                provideContextProvider,
                logRecordPersistorProvider,
                sequenceIdGeneratorProvider));

    this.provideLogControlConfigProvider =
        dagger.internal.DoubleCheck.provider(VaderModule_ProvideLogControlConfigFactory.create(builder.vaderModule));

    this.assemblerProvider = dagger.internal.DoubleCheck.provider(Assembler_Factory.create(
            provideVaderConfigProvider,
            logRecordPersistorProvider,
            sequenceIdGeneratorProvider,
            provideRealtimeLogChannelProvider,
            provideHighFreqLogChannelProvider,
            provideNormalLogChannelProvider,
            provideLogControlConfigProvider));
  }

  @Override
  public Assembler getAssembler() {
    // The first call builds the Assembler and everything it needs; later calls return that same
    // instance.
    return assemblerProvider.get();
  }

  /**
   * Both modules are required. build() hands each one to Preconditions.checkBuilderRequirement with
   * its class before the component is created.
   */
  public static final class Builder {
    private ContextModule contextModule;

    private VaderModule vaderModule;

    private Builder() {}

    public Builder contextModule(ContextModule contextModule) {
      // Rejects null immediately with a NullPointerException, before build() is ever reached.
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    public Builder vaderModule(VaderModule vaderModule) {
      this.vaderModule = Preconditions.checkNotNull(vaderModule);
      return this;
    }

    /**
     * Throws an IllegalStateException if either module was never set; calling build twice gives
     * two components, each with its own separate singletons.
     */
    public VaderComponent build() {
      Preconditions.checkBuilderRequirement(contextModule, ContextModule.class);
      Preconditions.checkBuilderRequirement(vaderModule, VaderModule.class);
      return new DaggerVaderComponent(this);
    }
  }
}
