package com.v3d.equalcore.internal.kpi.filter.customdata;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.part.EQCustomKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.kpi.filter.KpiFilter;

/**
 * Filter used to complete the KPI for the CUSTOM DATA purpose
 */
public class CustomDataFilter extends KpiFilter {

    /**
     * Custom data provider instance
     */
    @NonNull
    private final KpiProviderService customDataProvider;

    /**
     * Simple constructor
     *
     * @param customDataProvider Custom data provider
     */
    public CustomDataFilter(@NonNull KpiProviderService customDataProvider) {
        this.customDataProvider = customDataProvider;
    }

    /**
     * Rejects anything that is not an EQKpiBase; for any other KPI it fills the custom data and
     * always accepts.
     */
    @Override
    public boolean accept(EQKpiInterface kpi) {

        //Check for valid KPI
        if (!(kpi instanceof EQKpiBase))
            return false;

        EQLog.d("V3D-CUSTOM-DATA", "BEGIN");

        EQKpiBase kpiBase = (EQKpiBase) kpi;

        //Get custom data part
        EQCustomKpiPart kpiCustom = kpiBase.getCustomKpiPart();
        // The custom part is created when missing, so fillKpi2 always receives a part that is
        // attached to the KPI.
        if (kpiCustom == null) {
            kpiCustom = new EQCustomKpiPart();
            kpiBase.setCustomKpiPart(kpiCustom);
        }

        //Fill custom data
        customDataProvider.fillKpi2(kpiCustom);
        return true;
    }

}
