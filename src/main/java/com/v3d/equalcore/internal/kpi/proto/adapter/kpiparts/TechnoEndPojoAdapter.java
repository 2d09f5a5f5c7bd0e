/*
 * Reuses the start technology adapter for the end of a KPI by reading the end technology part
 * instead. The message and the reading side are the same as at the start.
 */
package com.v3d.equalcore.internal.kpi.proto.adapter.kpiparts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;

/**
 * Converts the technology of a KPI at its end to its protocol buffer message and back.
 */
public class TechnoEndPojoAdapter extends TechnoBeginPojoAdapter {

    @Nullable
    @Override
    protected EQTechnologyKpiPart getPart(@NonNull EQKpiBase kpi) {
        return kpi.getTechnologyEnd();
    }
}
