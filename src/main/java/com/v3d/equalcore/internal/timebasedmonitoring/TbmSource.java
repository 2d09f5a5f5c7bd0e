/*
 * Contract a monitor uses to start and stop cube events for its KPIs, each with an optional
 * callback, and to list the KPIs for a SIM and smart state.
 */
package com.v3d.equalcore.internal.timebasedmonitoring;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;

import java.util.List;

/**
 * Interface class that is able to request cube events
 */

public interface TbmSource {

    /**
     * Starting event
     */
    void requestStart(@NonNull CubeEvent event, @Nullable CubeTable.Callback2 callback);

    /**
     * Stopping event
     */
    void requestStop(@NonNull CubeEvent event, CubeTable.Callback2 callback);

    /**
     * Must return a non-null list, which may be empty.
     */
    @NonNull
    List<EQKpiInterface> getKpis(int idSim, int smartState);
}
