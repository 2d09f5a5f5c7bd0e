/*
 * Immutable bundle of the three guard settings groups (battery, roaming and scheduling), built by
 * SettingsMapper and read through getters. No null check is made, so each getter returns exactly
 * what the constructor received.
 */
package com.v3d.equalcore.internal.manager.guard.settings.model;

public class ProtectionSettings
{
	private final BatteryProtectionConfig batteryConfig;
	private final RoamingSettings roamingSettings;
	private final SchedulingSettings schedulingSettings;

	public ProtectionSettings(BatteryProtectionConfig batteryConfig, RoamingSettings roamingSettings, SchedulingSettings schedulingSettings) {
		this.batteryConfig = batteryConfig;
		this.roamingSettings = roamingSettings;
		this.schedulingSettings = schedulingSettings;
	}

	public BatteryProtectionConfig getBatteryConfig() {
		return batteryConfig;
	}

	public RoamingSettings getRoamingSettings() {
		return roamingSettings;
	}

	public SchedulingSettings getSchedulingSettings() {
		return schedulingSettings;
	}
}
