package com.v3d.equalcore.internal.kpi.filter;

import com.v3d.equalcore.internal.kpi.EQKpiInterface;

/**
 * A KPI Filter processes KPI completion and adds custom data
 */
public abstract class KpiFilter {

    /**
     * Main method of the filter. This method will be run on each KPI.
     *
     * @param kpi KPI
     * @return true, if the KPI is accepted
     */
    public boolean accept(EQKpiInterface kpi) {
        // The base filter accepts every KPI; subclasses override this to reject KPIs or add data
        // to them.
        return true;
    }
}
