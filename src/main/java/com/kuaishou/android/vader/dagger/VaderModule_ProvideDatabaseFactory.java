/*
 * Adapts VaderModule.provideDatabase to a Dagger Factory: get resolves the context from its
 * provider, calls the module and rejects a null result with a NullPointerException.
 */
package com.kuaishou.android.vader.dagger;

import dagger.internal.Preconditions;
import android.content.Context;

import com.kuaishou.android.vader.persistent.LogRecordDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VaderModule_ProvideDatabaseFactory implements Factory<LogRecordDatabase> {
  private final VaderModule module;

  private final Provider<Context> contextProvider;

  public VaderModule_ProvideDatabaseFactory(
      VaderModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LogRecordDatabase get() {
    // Each get asks the context provider again and builds another database; the component wraps
    // this factory in DoubleCheck so that this happens only once.
    return provideDatabase(module, contextProvider.get());
  }

  public static VaderModule_ProvideDatabaseFactory create(
      VaderModule module, Provider<Context> contextProvider) {
    return new VaderModule_ProvideDatabaseFactory(module, contextProvider);
  }

  public static LogRecordDatabase provideDatabase(VaderModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideDatabase(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
