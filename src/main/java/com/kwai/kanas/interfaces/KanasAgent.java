/*
 * Callback that Kanas.addLog asks on every record for the A/B config and the location.
 */
package com.kwai.kanas.interfaces;

import com.kwai.kanas.location.Location;

import java.util.Map;

/**
 * Supplies what the app knows and Kanas adds to every log. Either may return null.
 */
public interface KanasAgent {

  Map<String, String> abTestConfig();

  Location location();
}
