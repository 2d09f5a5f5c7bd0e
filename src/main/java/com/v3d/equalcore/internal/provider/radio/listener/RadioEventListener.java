/*
 * Callback contract through which radio collectors hand KPI events back to RadioProvider, with or
 * without a snapshot.
 */
package com.v3d.equalcore.internal.provider.radio.listener;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;

public interface RadioEventListener {
    void onKpiEvent(@NonNull final EQKpiEvents eventType, @NonNull final EQKpiEventInterface kpiEvent, final long timeStamp);

    /**
     * This variant also carries a snapshot KPI taken together with the event.
     */
    void onSnapshotEvent(final EQKpiEvents eventType, final EQKpiEventInterface kpiEvent, final long timeStamp, EQSnapshotKpi snapshotKpi);
}
