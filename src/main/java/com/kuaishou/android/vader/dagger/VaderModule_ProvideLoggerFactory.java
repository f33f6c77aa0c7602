/*
 * Supplies the logger that VaderModule reads from its config, rejecting a null from
 * config.logger() with a NullPointerException.
 */
package com.kuaishou.android.vader.dagger;

import dagger.internal.Preconditions;

import com.kuaishou.android.vader.Logger;

import dagger.internal.Factory;

public final class VaderModule_ProvideLoggerFactory implements Factory<Logger> {
  private final VaderModule module;

  public VaderModule_ProvideLoggerFactory(VaderModule module) {
    this.module = module;
  }

  @Override
  public Logger get() {
    return provideLogger(module);
  }

  public static VaderModule_ProvideLoggerFactory create(VaderModule module) {
    return new VaderModule_ProvideLoggerFactory(module);
  }

  /**
   * Calls the module every time; keeping a single logger per component is done by the DoubleCheck
   * wrapper around this factory.
   */
  public static Logger provideLogger(VaderModule instance) {
    return Preconditions.checkNotNull(
        instance.provideLogger(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
