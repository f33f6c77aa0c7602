/*
 * Plain coordinate pair; Gson writes its public fields into each Kanas record's location.
 */
package com.kwai.kanas.location;

/**
 * Where the device is, as the app's KanasAgent reports it.
 */
public class Location {
  public final double latitude;
  public final double longitude;

  public Location(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }
}
