/*
 * Scheduling settings made of an enabled flag and a list of active periods, disabled and empty by
 * default. getPeriods returns the stored list itself, so changes to it show through this object.
 */
package com.v3d.equalcore.internal.manager.guard.settings.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class SchedulingSettings implements SettingsModel
{
	private final boolean enabled;
	@NonNull
	private final ArrayList<ActivePeriod> periods;

	public SchedulingSettings() {
		this(false, new ArrayList<ActivePeriod>());
	}

	@NonNull
	public ArrayList<ActivePeriod> getPeriods() {
		return periods;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public SchedulingSettings(boolean enabled, @NonNull ArrayList<ActivePeriod> periods) {
		this.enabled = enabled;
		this.periods = periods;
	}
}
