package com.v3d.equalcore.internal.timebasedmonitoring.gps;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.provider.EQKpiEvents;

import java.util.AbstractMap;
import java.util.List;

/**
 * A callback to receive collected GPS KPIs
 *
 */
public interface GpsKpiCallback
{

    /**
     * This callback is called when KPIs have been collected, whether or not GPS was used
     * @param simpleEntries the collected KPIs with their events
     */
    void onKpisCollected(@NonNull List<AbstractMap.SimpleEntry<EQKpiBase, EQKpiEvents>> simpleEntries);

}
