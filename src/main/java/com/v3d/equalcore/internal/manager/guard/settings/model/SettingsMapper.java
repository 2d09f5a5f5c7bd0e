/*
 * Builds ProtectionSettings from an optional server configuration and the local ConfigSettings.
 * Without a server configuration, or with data reporting off, it falls back to default battery and
 * scheduling settings; otherwise both come from the server. In both branches the local roaming
 * flag decides first: when it is off the mode is OFF, and when it is on the fallback uses
 * WIFI_ONLY while the server branch takes the server's roaming mode.
 */
package com.v3d.equalcore.internal.manager.guard.settings.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.server.model.Period;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;

import java.util.ArrayList;

public class SettingsMapper
{
	@NonNull
	public ProtectionSettings createSettings(@Nullable ServerConfiguration serverConfiguration, @NonNull ConfigSettings settings) {

		if(serverConfiguration == null || !settings.isReportDataEnabled()) {
			return new ProtectionSettings(
					new BatteryProtectionConfig(),
					new RoamingSettings(settings.isReportDataEnabledInRoaming() ? RoamingMode.WIFI_ONLY : RoamingMode.OFF),
					new SchedulingSettings());
		} else {
			BatteryProtectionConfig batteryProtectionConfig = new BatteryProtectionConfig(
					serverConfiguration.getConfiguration().getBatteryProtection().isEnable(),
					serverConfiguration.getConfiguration().getBatteryProtection().getThreshold(),
					serverConfiguration.getConfiguration().getBatteryProtection().isRestartoncharge());

			RoamingMode roamingMode = !settings.isReportDataEnabledInRoaming() ? RoamingMode.OFF : serverConfiguration.getConfiguration().getDataCollect().getRoamingMode();
			RoamingSettings roamingSettings = new RoamingSettings(roamingMode);

			ArrayList<ActivePeriod> activePeriods = new ArrayList<>();

			// Each server period becomes one ActivePeriod in the same order, keeping its weekday,
			// start and end.
			for(Period period : serverConfiguration.getConfiguration().getScheduling().getPeriod()) {
			    activePeriods.add(new ActivePeriod(period.getWeekday(), period.getStart(), period.getEnd()));
			}

			SchedulingSettings schedulingSettings = new SchedulingSettings(serverConfiguration.getConfiguration().getScheduling().isEnabled(), activePeriods);
			return new ProtectionSettings(batteryProtectionConfig, roamingSettings, schedulingSettings);
		}
	}
}
