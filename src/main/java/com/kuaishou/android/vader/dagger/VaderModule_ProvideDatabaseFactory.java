package com.kuaishou.android.vader.dagger;

import android.arch.lifecycle.i;
import android.content.Context;

import com.kuaishou.android.vader.persistent.LogRecordDatabase;

import dagger.internal.b_2;

import javax.inject.a_2;

/**
 * Builds the database through VaderModule.provideDatabase, fetching the context from
 * contextProvider on each get().
 */
public final class VaderModule_ProvideDatabaseFactory implements b_2<LogRecordDatabase> {
  private final VaderModule module;

  private final a_2<Context> contextProvider;

  public VaderModule_ProvideDatabaseFactory(
      VaderModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LogRecordDatabase get() {
    // The context is requested anew on every call. Any reuse of the result depends on the wrapper
    // applied in DaggerVaderComponent.
    return provideDatabase(module, contextProvider.get());
  }

  public static VaderModule_ProvideDatabaseFactory create(
      VaderModule module, a_2<Context> contextProvider) {
    return new VaderModule_ProvideDatabaseFactory(module, contextProvider);
  }

  public static LogRecordDatabase provideDatabase(VaderModule instance, Context context) {
    return i.a(
        instance.provideDatabase(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
