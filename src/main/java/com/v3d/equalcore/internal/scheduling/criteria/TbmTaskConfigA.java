/*
 * Holds time-based monitoring settings as a Criteria2 value. It keeps a ScheduleCriteria, a map
 * from KPI events to their formatters, a GPS configuration, a collect mode, an index, a sample
 * count, a maximum duration and an enabled flag. The full constructor stores each argument as
 * given and the getters return it; nothing here computes or validates. The no-argument constructor
 * gives a disabled placeholder.
 */
package com.v3d.equalcore.internal.scheduling.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.internal.kpi.format.KpiFormatter;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.task.ScheduleCriteria;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmCollectMode;

import java.util.HashMap;

/**
 * Model class for time based monitoring criteria.
 */
public class TbmTaskConfigA implements Criteria2
{
    /** Scheduling criteria*/
    @NonNull
    private final ScheduleCriteria scheduleCriteria;
    private final int sampleCount;
    private final int maxDuration;
    @NonNull
    private final HashMap<EQKpiEvents, KpiFormatter> kpiEvents;
    /**
     * Not final, unlike the other fields, yet nothing in this class writes it after construction.
     */
    private int index;
    private final boolean enabled;
    @NonNull
    private final GpsConfiguration gpsConfiguration;

    @NonNull
    private final TbmCollectMode collectMode;

    /**
     * Always false, whatever the GPS configuration holds.
     */
    @Override
    public boolean isGpsBased() {
        return false;
    }

    public TbmTaskConfigA(boolean enabled, int sampleCount, @NonNull HashMap<EQKpiEvents, KpiFormatter> kpiEvents, int index, @NonNull GpsConfiguration gpsConfiguration, int maxDuration, @NonNull TbmCollectMode tbmCollectMode, @NonNull ScheduleCriteria scheduleCriteria)
    {
        this.kpiEvents = kpiEvents;
        this.index = index;
        this.enabled = enabled;
        this.gpsConfiguration = gpsConfiguration;
        this.maxDuration = maxDuration;
        this.collectMode = tbmCollectMode;
        this.scheduleCriteria = scheduleCriteria;
        this.sampleCount = sampleCount;
    }

    // -------------------------------------------------------------
    // Getters
    // -------------------------------------------------------------

    @Override
    public ScheduleCriteria getScheduleCriteria() {
        return this.scheduleCriteria;
    }

    public int getSampleCount() {
        return this.sampleCount;
    }

    public int getMaxDuration() {
        return this.maxDuration;
    }

    /**
     * @return the kpiEvents
     */
    @NonNull
    public HashMap<EQKpiEvents, KpiFormatter> getKpiEvents() {
        // Returns the same map instance given to the constructor, not a copy. Changes made through
        // it are seen by every holder of this object.
        return this.kpiEvents;
    }

    /**
     * @return configuration
     */
    @NonNull
    public GpsConfiguration getGpsConfiguration() {
        return this.gpsConfiguration;
    }

    /**
     * @return mode
     */
    @NonNull
    public TbmCollectMode getCollectMode() {
        return this.collectMode;
    }

    /**
     * @return the index
     */
    public int getIndex() {
        return this.index;
    }

    /**
     * @return flag
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Placeholder defaults: disabled, sample count 0, an empty event map, index and max duration
     * -1, a fresh GpsConfiguration, RAW collect mode and a fresh ScheduleCriteria. TbmTaskConfigB
     * uses the same defaults except for a sample count of 1.
     */
    public TbmTaskConfigA() {
        this(false, 0, new HashMap<EQKpiEvents, KpiFormatter>(), -1, new GpsConfiguration(), -1, TbmCollectMode.RAW, new ScheduleCriteria());
    }
}
