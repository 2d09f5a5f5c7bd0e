/*
 * Combines a GPS configuration and a map from event keys to KPI formatters with the enabled flag
 * and priority inherited from BaseCriterion. matches treats two GpsCriterion objects as the same
 * only when flag, configuration, priority and handler map all agree. findEventKey walks the
 * handler map to find which key's formatter lists a given event in its event set.
 */
package com.v3d.equalcore.internal.scenario.criteria;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.kpi.format.KpiFormatter;

import java.util.HashMap;
import java.util.Map;

public class GpsCriterion extends BaseCriterion {

    @NonNull
    private final GpsConfiguration gpsConfiguration;

    @NonNull
    private final HashMap<EQKpiEvents, KpiFormatter> kpiHandlers;

    public GpsCriterion() {
        // The no-argument form gives a disabled criterion with priority 0, a default configuration
        // and an empty handler map.
        super(false, 0);
        this.gpsConfiguration = new GpsConfiguration();
        this.kpiHandlers = new HashMap<>();
    }

    @Override
    public boolean matches(@NonNull Criteria2 criteria) {
        if (criteria instanceof GpsCriterion) {
            GpsCriterion gpsCriterion = (GpsCriterion) criteria;
            // The handler maps are compared with Map.equals.
            return this.enabled == gpsCriterion.isActive() &&
                    this.gpsConfiguration.equals(gpsCriterion.getGpsConfiguration()) &&
                    this.priority == gpsCriterion.priority &&
                    this.kpiHandlers.equals(gpsCriterion.kpiHandlers);
        }
        // Any other Criteria2 type gives false.
        return false;
    }

    @NonNull
    public HashMap<EQKpiEvents, KpiFormatter> getKpiHandlers() {
        // Returns the stored map itself, so changes made through it affect later calls to matches
        // and findEventKey.
        return kpiHandlers;
    }

    @NonNull
    public GpsConfiguration getGpsConfiguration() {
        return gpsConfiguration;
    }

    public GpsCriterion(boolean enabled, @NonNull GpsConfiguration gpsConfiguration, int priority, @NonNull HashMap<EQKpiEvents, KpiFormatter> kpiHandlers) {
        super(enabled, priority);
        this.gpsConfiguration = gpsConfiguration;
        this.kpiHandlers = kpiHandlers;
    }

    @Nullable
    public EQKpiEvents findEventKey(EQKpiEvents event) {
        // HashMap iteration order is unspecified, so when several formatters list the same event,
        // which key is returned is not fixed.
        for (Map.Entry<EQKpiEvents, KpiFormatter> entry : kpiHandlers.entrySet()) {
            // Entries with no formatter or no event set are skipped, and the search goes on with
            // the next entry.
            if (entry == null || entry.getValue() == null || entry.getValue().getEventSet() == null) {
                continue;
            }

            if (entry.getValue().getEventSet().contains(event)) {
                return entry.getKey();
            }
        }
        // Reached when no formatter lists the event, including when the map is empty.
        return null;
    }
}
