/*
 * Hands the module's control-config string to the graph; get throws a NullPointerException if the
 * module was constructed with a null string.
 */
package com.kuaishou.android.vader.dagger;

import dagger.internal.Preconditions;

import dagger.internal.Factory;

public final class VaderModule_ProvideLogControlConfigFactory implements Factory<String> {
  private final VaderModule module;

  public VaderModule_ProvideLogControlConfigFactory(VaderModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideLogControlConfig(module);
  }

  public static VaderModule_ProvideLogControlConfigFactory create(VaderModule module) {
    return new VaderModule_ProvideLogControlConfigFactory(module);
  }

  /**
   * Takes no provider arguments, so each call simply reads the module's stored field again.
   */
  public static String provideLogControlConfig(VaderModule instance) {
    return Preconditions.checkNotNull(
        instance.provideLogControlConfig(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
