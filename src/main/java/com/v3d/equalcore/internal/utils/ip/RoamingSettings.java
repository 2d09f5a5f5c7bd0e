/*
 * Supplies the roaming flag and RoamingMode that IpTaskRunner passes to the connectivity check
 * before it starts an IP lookup.
 */
package com.v3d.equalcore.internal.utils.ip;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.RoamingMode;

/**
 * Immutable value class holding roaming-related settings.
 */
public class RoamingSettings {

  private final boolean enabled;
  @NonNull private final RoamingMode roamingMode;

  public RoamingSettings(boolean enabled, @NonNull RoamingMode roamingMode) {
    this.enabled = enabled;
    this.roamingMode = roamingMode;
  }

  @NonNull
  public RoamingMode getRoamingMode() {
    return roamingMode;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
