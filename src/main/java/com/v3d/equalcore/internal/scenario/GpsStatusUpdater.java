package com.v3d.equalcore.internal.scenario;

import com.v3d.equalcore.external.manager.result.enums.EQLocationStatus;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;

/**
 * Process the GPS settings from a given {@link StepConfig} and inject the values on the {@link EQGpsKpiPart}
 */
public class GpsStatusUpdater {
    private final StepConfig stepConfig;

    public GpsStatusUpdater(StepConfig stepConfig) {
        this.stepConfig = stepConfig;
    }

    /**
     * @return true if GPS is enabled for the step
     */
    public boolean applyGpsStatus(EQKpiBase kpi) {

        // A KPI without a GPS part is left untouched, but the step's GPS enabled flag is still
        // returned.
        final EQGpsKpiPart gpsInfos = kpi.getGpsInfos();
        if (gpsInfos != null) {
            gpsInfos.setStatus(toLocationStatus(stepConfig.getGps().getStatus()));
        }

        return stepConfig.getGps().isEnabled();
    }

    /**
     * Only 2 and 3 have a mapped status. Every other value, including 0 and negatives, gives
     * UNKNOWN.
     */
    private EQLocationStatus toLocationStatus(int mode) {
        switch (mode) {
            case 2:
                return EQLocationStatus.DISABLE_BY_SERVER;
            case 3:
                return EQLocationStatus.DISABLE_BY_USER;
            default:
                return EQLocationStatus.UNKNOWN;
        }
    }
}
