/*
 * Dagger factory for LogRecordPersistor. It holds the logger and database providers and calls
 * neither until get().
 */
package com.kuaishou.android.vader.persistent;

import com.kuaishou.android.vader.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LogRecordPersistor_Factory implements Factory<LogRecordPersistor> {
  private final Provider<Logger> loggerProvider;

  private final Provider<LogRecordDatabase> databaseProvider;

  public LogRecordPersistor_Factory(
      Provider<Logger> loggerProvider, Provider<LogRecordDatabase> databaseProvider) {
    this.loggerProvider = loggerProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public LogRecordPersistor get() {
    // Each call creates a new persistor over whatever database the provider returns.
    return new LogRecordPersistor(loggerProvider.get(), databaseProvider.get());
  }

  public static LogRecordPersistor_Factory create(
      Provider<Logger> loggerProvider, Provider<LogRecordDatabase> databaseProvider) {
    return new LogRecordPersistor_Factory(loggerProvider, databaseProvider);
  }
}
