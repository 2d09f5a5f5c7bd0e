/*
 * Immutable roaming setting that holds a single RoamingMode; the no-argument constructor uses
 * RoamingMode.OFF.
 */
package com.v3d.equalcore.internal.manager.guard.settings.model;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.RoamingMode;

public class RoamingSettings implements SettingsModel
{
	@NonNull
	private final RoamingMode roamingMode;

	public RoamingSettings() {
		this(RoamingMode.OFF);
	}

	@NonNull
	public RoamingMode getRoamingMode() {
		return roamingMode;
	}

	public RoamingSettings(@NonNull RoamingMode roamingMode) {
		this.roamingMode = roamingMode;
	}
}
