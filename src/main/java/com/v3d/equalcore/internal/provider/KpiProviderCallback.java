package com.v3d.equalcore.internal.provider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;

import java.util.HashSet;

/**
 * Interface to define the input callback needed by {@link KpiProviderHandler}
 */
public interface KpiProviderCallback{

    /**
     * Method to get the identifier of the Callback
     * @return String identifier
     */
    @Nullable String getIdentifier();

    /**
     * Method to get the event this Callback supports
     * @return List of events supported
     */
    @NonNull HashSet<EQKpiEvents> getEvents();

    /**
     * Method called when a KPI Event occurs
     * @param eventId Event identifier
     * @param timestamp Time stamp
     * @param inCall whether a call is ongoing
     * @param eqKpiEventInterface Information about Kpi
     * @param snapshot Snapshot
     */
    void onKpiEvent(EQKpiEvents eventId, long timestamp, boolean inCall, EQKpiEventInterface eqKpiEventInterface, EQSnapshotKpi snapshot);
}
