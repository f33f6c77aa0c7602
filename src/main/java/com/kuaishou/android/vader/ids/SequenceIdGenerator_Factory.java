/*
 * Dagger factory for SequenceIdGenerator. It keeps three providers and calls none of them until
 * get().
 */
package com.kuaishou.android.vader.ids;

import android.content.Context;

import com.kuaishou.android.vader.Logger;
import com.kuaishou.android.vader.persistent.LogRecordDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SequenceIdGenerator_Factory implements Factory<SequenceIdGenerator> {
  private final Provider<Context> contextProvider;

  private final Provider<LogRecordDatabase> databaseProvider;

  private final Provider<Logger> loggerProvider;

  public SequenceIdGenerator_Factory(
      Provider<Context> contextProvider,
      Provider<LogRecordDatabase> databaseProvider,
      Provider<Logger> loggerProvider) {
    this.contextProvider = contextProvider;
    this.databaseProvider = databaseProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public SequenceIdGenerator get() {
    // Each call returns a new generator with its own counter state and its own lazy load.
    return new SequenceIdGenerator(contextProvider.get(), databaseProvider.get(), loggerProvider.get());
  }

  public static SequenceIdGenerator_Factory create(
      Provider<Context> contextProvider,
      Provider<LogRecordDatabase> databaseProvider,
      Provider<Logger> loggerProvider) {
    // Static entry point. It only wraps the providers.
    return new SequenceIdGenerator_Factory(contextProvider, databaseProvider, loggerProvider);
  }
}
