package com.kuaishou.android.vader.dagger;

import android.arch.lifecycle.i;

import dagger.internal.b_2;

public final class VaderModule_ProvideLogControlConfigFactory implements b_2<String> {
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

  public static String provideLogControlConfig(VaderModule instance) {
    return i.a(
        instance.provideLogControlConfig(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
