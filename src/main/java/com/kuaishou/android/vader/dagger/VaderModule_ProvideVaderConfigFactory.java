package com.kuaishou.android.vader.dagger;

import dagger.internal.Preconditions;

import com.kuaishou.android.vader.uploader.VaderConfig;

import dagger.internal.Factory;

/**
 * Provides the VaderConfig given to the module's constructor. It has no other dependency.
 */
public final class VaderModule_ProvideVaderConfigFactory implements Factory<VaderConfig> {
  private final VaderModule module;

  public VaderModule_ProvideVaderConfigFactory(VaderModule module) {
    this.module = module;
  }

  @Override
  public VaderConfig get() {
    return provideVaderConfig(module);
  }

  public static VaderModule_ProvideVaderConfigFactory create(VaderModule module) {
    return new VaderModule_ProvideVaderConfigFactory(module);
  }

  /**
   * Returns the module's own config reference rather than a copy, so every holder shares the one
   * immutable config.
   */
  public static VaderConfig provideVaderConfig(VaderModule instance) {
    return Preconditions.checkNotNull(
        instance.provideVaderConfig(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
