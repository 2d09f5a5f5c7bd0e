/*
 * Holds the settings of a battery time-based monitoring task: an enabled flag, an id, a GPS
 * configuration, an interval and a map of KPI events to their formatters.
 */
package com.v3d.equalcore.internal.serializer.timebasedmonitoring;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.internal.kpi.format.KpiFormatter;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.tasks.TaskConfiguration;

import java.util.HashMap;

public class BatteryTaskConfig implements TaskConfiguration {

	private final boolean enabled;
	private final int id;
	@NonNull
	private final GpsConfiguration gpsConfiguration;
	private final int interval;
	@NonNull
	private final HashMap<EQKpiEvents, KpiFormatter> events;

	/**
	 * @param interval battery interval
	 */
	public BatteryTaskConfig(boolean enabled,
	                         int id,
	                         @NonNull GpsConfiguration gpsConfiguration,
	                         int interval,
	                         @NonNull HashMap<EQKpiEvents, KpiFormatter> mapConfig) {
		this.enabled = enabled;
		this.id = id;
		this.interval = interval;
		this.gpsConfiguration = gpsConfiguration;
		// The map is kept by reference, so getEvents returns the very instance the caller passed
		// in, and changes through either reference are shared.
		this.events = mapConfig;
	}

	public int getId() {
		return id;
	}

	@NonNull
	public HashMap<EQKpiEvents, KpiFormatter> getEvents() {
		return events;
	}

	@NonNull
	public GpsConfiguration getGpsConfiguration() {
		return gpsConfiguration;
	}

	public int getInterval() {
		return interval;
	}

	/**
	 * The id is appended directly, so id 3 gives TIME_BASED_MONITORING_BATTERY_TASK3.
	 */
	public String getTaskName() {
		return "TIME_BASED_MONITORING_BATTERY_TASK" + this.id;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Defaults: disabled, id 1, interval -1, a default GPS configuration and an empty event map.
	 */
	public BatteryTaskConfig() {
		this(false, 1, new GpsConfiguration(), -1, new HashMap<EQKpiEvents, KpiFormatter>());
	}

}
