/*
 * Immutable value holding the realtime flag that Kanas.addTaskEvent reads to choose between the
 * realtime and normal channels; withRealtime returns a new instance.
 */
package com.kwai.kanas.interfaces;

/**
 * Parameters every Kanas event carries. realtime picks the upload channel.
 */
public final class CommonParams {
  private final boolean realtime;

  private CommonParams(boolean realtime) {
    this.realtime = realtime;
  }

  /**
   * Starts non-realtime, so events go to the normal channel by default.
   */
  public static CommonParams create() {
    return new CommonParams(false);
  }

  public boolean realtime() {
    return realtime;
  }

  public CommonParams withRealtime(boolean realtime) {
    return new CommonParams(realtime);
  }

  @Override
  public String toString() {
    return "CommonParams{realtime=" + realtime + "}";
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CommonParams && ((CommonParams) o).realtime == realtime;
  }

  @Override
  public int hashCode() {
    // Same values as Boolean.hashCode, so equal instances hash alike.
    return realtime ? 1231 : 1237;
  }
}
