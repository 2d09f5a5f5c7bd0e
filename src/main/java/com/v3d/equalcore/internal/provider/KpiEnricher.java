package com.v3d.equalcore.internal.provider;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.EQKpiInterface;

import java.util.Set;

/**
 * Interface used internally to enrich and merge a KPI.
 */
public interface KpiEnricher {

    /**
     * Method called to enrich and merge {@link EQKpiInterface}
     * @param kpi previous {@link EQKpiInterface} to enrich
     * @param slotANumbers List of A Numbers for this SIM
     * @param activityCallUpOnDelta Number of Call Up on Delta
     * @param activityCallUpOnReceive Number of Call Up on Receive
     * @param activityTermRegularCount Regular termination count
     * @param activityTermAbnormalCount Abnormal termination count
     * @param sameSlot did the previous event come from the same SIM
     * @return Enriched {@link EQKpiInterface}
     */
    @NonNull EQKpiInterface mergeKpi(@NonNull EQKpiInterface kpi, @NonNull Set<Integer> slotANumbers, int activityCallUpOnDelta, int activityCallUpOnReceive, int activityTermRegularCount, int activityTermAbnormalCount, boolean sameSlot);
}
