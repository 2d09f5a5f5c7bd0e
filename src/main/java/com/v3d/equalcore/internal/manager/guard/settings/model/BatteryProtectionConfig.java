/*
 * Immutable battery protection options: whether protection is enabled, the battery level
 * threshold, and whether charging alone lifts protection. The no-argument form is disabled, with
 * threshold 0 and no restart on charge.
 */
package com.v3d.equalcore.internal.manager.guard.settings.model;

public class BatteryProtectionConfig implements SettingsModel
{
	private final int threshold;
	private final boolean enabled;
	private final boolean restartOnCharge;

	public BatteryProtectionConfig() {
		this(false, 0, false);
	}

	public int getThreshold() {
		return threshold;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isRestartOnCharge() {
		return restartOnCharge;
	}

	public BatteryProtectionConfig(boolean enabled, int threshold, boolean restartOnCharge) {
		this.enabled = enabled;
		this.threshold = threshold;
		this.restartOnCharge = restartOnCharge;
	}
}
