/*
 * Holds settings for a KPI-driven schedule: a flag, a count, a sequence number, a map from each
 * EQKpiEvents value to its KpiFormatter, and a GpsConfiguration. It always reports itself as not
 * GPS-based. The no-argument constructor delegates with flag false, count 1, an empty event map,
 * sequence -1, and fresh default GPS and schedule settings.
 */
package com.v3d.equalcore.internal.scheduling.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.internal.kpi.format.KpiFormatter;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

import java.util.HashMap;

public class KpiCriteria implements Criteria2 {

    /**
     * Criteria
     */
    @NonNull
    private final ScheduleCriteria criteria;

    private final boolean flag;

    private final int count;

    /**
     * Map of events with KPI formatter
     */
    @NonNull
    private final HashMap<EQKpiEvents, KpiFormatter> events;

    /**
     * Not final, yet only the constructor assigns it; no method here changes it afterwards.
     */
    private int sequence;

    /**
     * Gps configuration
     */
    @NonNull
    private final GpsConfiguration gpsConfiguration;

    /**
     * The ScheduleCriteria comes last here, unlike ExtendedCriteria or GpsCriteria. The event map
     * is kept by reference, so later changes made by the caller show through getEvents.
     */
    public KpiCriteria(boolean flag, int count, @NonNull HashMap<EQKpiEvents, KpiFormatter> events, int sequence, @NonNull GpsConfiguration gpsConfiguration, @NonNull ScheduleCriteria criteria) {
        this.events = events;
        this.sequence =  sequence;
        this.flag = flag;
        this.gpsConfiguration = gpsConfiguration;
        this.criteria = criteria;
        this.count = count;
    }

    @Override
    public ScheduleCriteria getScheduleCriteria() {
        return criteria;
    }

    @Override
    public boolean isGpsBased() {
        return false;
    }

    public int getCount() {
        return count;
    }

    /**
     * Get events list
     * @return hashMap of KpiEvents
     */
    @NonNull
    public HashMap<EQKpiEvents, KpiFormatter> getEvents() {
        return events;
    }

    @NonNull
    public GpsConfiguration getGpsConfiguration() {
        return gpsConfiguration;
    }

    public int getSequence() {
        return sequence;
    }

    public boolean isFlag() {
        return flag;
    }

    public KpiCriteria() {
        this(false, 1, new HashMap<EQKpiEvents, KpiFormatter>(), -1, new GpsConfiguration(), new ScheduleCriteria());
    }
}
