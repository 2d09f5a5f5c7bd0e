/*
 * Holds the settings of a RAT time-based monitoring task: an enabled flag, an id, GPS settings, an
 * interval, a limit, a collect mode and a map of KPI events to formatters. All values are set once
 * in the constructor and are only read afterwards through the getters.
 */
package com.v3d.equalcore.internal.serializer.timebasedmonitoring;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.internal.kpi.format.KpiFormatter;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.tasks.TaskConfiguration;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmCollectMode;

import java.util.HashMap;

public class RatTaskConfig implements TaskConfiguration {

    private final boolean enabled;
    private final int id;
    @NonNull
    private final GpsConfiguration gpsConfiguration;
    private final int interval;
    @NonNull
    private final HashMap<EQKpiEvents, KpiFormatter> events;
    private int limit;
    @NonNull
    private final TbmCollectMode collectMode;

    public RatTaskConfig(boolean enabled,
                         int id,
                         @NonNull GpsConfiguration gpsConfiguration,
                         int interval,
                         int limit,
                         @NonNull TbmCollectMode collectMode,
                         @NonNull HashMap<EQKpiEvents, KpiFormatter> mapConfig) {
        this.enabled = enabled;
        this.id = id;
        this.interval = interval;
        this.gpsConfiguration = gpsConfiguration;
        // The map is stored by reference and getEvents returns that same instance, so changes made
        // by the caller or through the getter are shared with this configuration.
        this.events = mapConfig;
        this.limit = limit;
        this.collectMode = collectMode;
    }

    public int getId() {
        return this.id;
    }

    public int getLimit() {
        return limit;
    }

    @NonNull
    public TbmCollectMode getCollectMode() {
        return collectMode;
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
     * The id is appended directly, so id 2 gives TIME_BASED_MONITORING_RAT_TASK2.
     */
    public String getTaskName() {
        return "TIME_BASED_MONITORING_RAT_TASK" + this.id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Defaults: disabled, id 1, interval -1, limit -1, RAW collect mode, a default GPS
     * configuration and an empty event map.
     */
    public RatTaskConfig() {
        this(false, 1, new GpsConfiguration(), -1, -1, TbmCollectMode.RAW, new HashMap<EQKpiEvents, KpiFormatter>());
    }
}
