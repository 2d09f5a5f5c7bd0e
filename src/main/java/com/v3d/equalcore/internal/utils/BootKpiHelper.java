/*
 * Creates boot KPIs through the EQKpiBuilder singleton and normalizes the MSISDN on a KPI that has
 * already been built.
 */
package com.v3d.equalcore.internal.utils;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.kpi.base.EQBootKpi;
import com.v3d.equalcore.internal.provider.KpiProviderService;

public class BootKpiHelper {

    public EQBootKpi buildBootKpi(@NonNull EQBootFlag type, @NonNull KpiProviderService kpiProviderService) {
        return EQKpiBuilder.getInstance().createBootKpi(type, kpiProviderService);
    }

    /**
     * Mutates and returns the same KPI. Only type "SIM006" is handled: a null MSISDN or the
     * literal backslash-N is replaced by an empty string, and any other type leaves the KPI
     * unchanged.
     */
    public EQBootKpi sanitizeMsisdn(@NonNull EQBootKpi eqKpi, @NonNull String type) {
        switch (type) {
            case "SIM006":
                String msisdn = eqKpi.getSimInfos().getMsisdn();
                if (msisdn == null || msisdn.equals("\\N")) {
                    eqKpi.getSimInfos().setMsisdn("");
                }
                break;
        }
        return eqKpi;
    }
}
