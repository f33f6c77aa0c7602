/*
 * Abstract value type for one task event, made through builder(), which returns a TaskImpl builder
 * with defaults. Kanas.addTaskEvent serialises the whole Task with Gson. It uses action for
 * Vader's rule attributes and commonParams().realtime() to pick the channel.
 */
package com.kwai.kanas.interfaces;

import android.support.annotation.Nullable;

/**
 * A task event: one user action with its parameters and outcome.
 */
public abstract class Task {

  public abstract String action();

  @Nullable
  public abstract String params();

  public abstract int type();

  public abstract int status();

  public abstract int operationType();

  public abstract int operationDirection();

  @Nullable
  public abstract String sessionId();

  @Nullable
  public abstract String details();

  public abstract CommonParams commonParams();

  public abstract Builder toBuilder();

  /**
   * operationDirection 0 and the default common params are preset, so a caller sets only what
   * its event has.
   */
  public static Builder builder() {
    // Setting commonParams here also gives realtime a value to start from on a fresh builder.
    return new TaskImpl.TaskImplBuilder()
        .operationDirection(0)
        .commonParams(CommonParams.create());
  }

  public abstract static class Builder {

    public abstract Builder action(String action);

    public abstract Builder params(@Nullable String params);

    public abstract Builder type(int type);

    public abstract Builder status(int status);

    public abstract Builder operationType(int operationType);

    public abstract Builder operationDirection(int operationDirection);

    public abstract Builder sessionId(@Nullable String sessionId);

    public abstract Builder details(@Nullable String details);

    public abstract Builder commonParams(CommonParams commonParams);

    abstract CommonParams checkedCommonParams();

    public abstract Task build();

    /**
     * A realtime task goes out on the realtime channel instead of the normal one.
     */
    public Builder realtime(boolean realtime) {
      // Replaces commonParams with a copy whose realtime flag is changed, so order matters:
      // calling commonParams(x) after realtime(true) discards the flag.
      return commonParams(checkedCommonParams().withRealtime(realtime));
    }
  }
}
