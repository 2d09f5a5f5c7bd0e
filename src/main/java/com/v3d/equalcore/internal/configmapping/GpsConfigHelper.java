/*
 * Turns the server's global GPS settings and a step's own GPS settings into a GpsConfiguration
 * with status 1, 2 or 3 and the search parameters. The checks run in a fixed order. A missing
 * server configuration gives 2. A disabled device location service then gives 3. Only after that
 * is the enabled flag of the effective settings checked.
 */
package com.v3d.equalcore.internal.configmapping;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.configuration.server.model.Gps;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;

public class GpsConfigHelper {
  @NonNull
  public static GpsConfiguration createGpsConfiguration(@NonNull ConfigSettings configSettings, @Nullable ServerConfiguration serverConfiguration, @Nullable Gps localGps) {
    if (serverConfiguration == null) {
      return new GpsConfiguration(2 /* disabled */, -1L, -1, -1, -1, false);
    }

    if (!configSettings.isLocationEnabled()) {
      return new GpsConfiguration(3 /* location service disabled */, -1L, -1, -1, -1, false);
    }

    Gps globalGps = serverConfiguration.getConfiguration().getGps();
    // The step's own GPS settings take precedence over the global ones
    Gps effectiveGPS = localGps != null ? localGps : globalGps;
    // An enabled local setting wins even when the global one is disabled. For example, with local
    // enabled and global disabled, the result is status 1 with the local values.
    if (!effectiveGPS.isEnable()) {
      return new GpsConfiguration(2 /* disabled */, -1L, -1, -1, -1, false);
    }

    // Always read from the global settings, never from the step's settings. A null activity type
    // counts as false.
    boolean useGPSEvenIfNoData = globalGps.getLocationActivityType() != null && globalGps.getLocationActivityType().isEnable();
    return new GpsConfiguration(
      1,                                                                  // location allowed
      effectiveGPS.getSearchtime(),                                       // searchTime
      effectiveGPS.getAccuracy(),                                         // accuracy
      effectiveGPS.getMode(),                                             // mode
      effectiveGPS.getLocationtype(),                                     // location type
      useGPSEvenIfNoData                                                  // useGPSEvenIfNoData
    );
  }

}
