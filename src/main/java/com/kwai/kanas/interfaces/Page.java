/*
 * Abstract value type for a page event, read through its accessors and filled through Builder.
 * Builder's build is package-private, so only this package finishes a Page. params, details and
 * createDuration are marked @Nullable, while the other object-typed values carry no such mark.
 */
package com.kwai.kanas.interfaces;

import android.support.annotation.Nullable;

/**
 * A page event.
 */
public abstract class Page {

  public abstract String name();

  public abstract String identity();

  @Nullable
  public abstract String params();

  @Nullable
  public abstract String details();

  public abstract Integer actionType();

  public abstract Integer status();

  public abstract int pageType();

  @Nullable
  public abstract Long createDuration();

  public abstract CommonParams commonParams();

  public abstract Builder toBuilder();

  public abstract static class Builder {

    public abstract Builder name(String name);

    abstract String requireName();

    public abstract Builder identity(String identity);

    abstract String requireIdentity();

    public abstract Builder params(@Nullable String params);

    public abstract Builder details(@Nullable String details);

    public abstract Builder actionType(Integer actionType);

    public abstract Builder status(Integer status);

    public abstract Builder pageType(int pageType);

    public abstract Builder createDuration(@Nullable Long createDuration);

    public abstract Builder commonParams(CommonParams commonParams);

    abstract Page build();
  }
}
