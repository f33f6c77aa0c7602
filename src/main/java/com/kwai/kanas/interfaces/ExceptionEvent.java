/*
 * Abstract value type read through accessors and filled through its Builder; build is
 * package-private, so only this package finishes an instance.
 */
package com.kwai.kanas.interfaces;

/**
 * An exception event.
 */
public abstract class ExceptionEvent {

  public abstract CommonParams commonParams();

  public abstract String message();

  public abstract int type();

  public abstract Builder toBuilder();

  public abstract static class Builder {

    public abstract Builder commonParams(CommonParams commonParams);

    public abstract Builder message(String message);

    public abstract Builder type(int type);

    abstract ExceptionEvent build();
  }
}
