package com.v3d.equalcore.internal.provider;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.EQKpiInterface;

/**
 * Special interface used internally to transform an KPI Interface into another
 */
public interface KpiTransformer {


    /**
     * Method called to transform or update {@link EQKpiInterface}
     * @param slot Index of the SIM
     * @param kpi previous {@link EQKpiInterface} to enrich
     * @return Enriched {@link EQKpiInterface}
     */
    @NonNull EQKpiInterface transformKpi(int slot, @NonNull EQKpiInterface kpi);
}
