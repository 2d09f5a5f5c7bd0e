/*
 * Sends a BEST_USER_TECHNO boot KPI for type 0 and ignores every other type. The KPI is wrapped in
 * a result envelope whose bundle marks it as not being a result, then handed to the KPI dispatcher
 * together with the registry.
 */
package com.v3d.equalcore.internal.usermetrics.bootkpi;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.kpi.base.EQBootKpi;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;

public class BootKpiSender {

    public void send(int type, @NonNull ManagerRegistry managerRegistry) {

        // only type 0 (bearer) sends a boot KPI
        if (type != 0) {
            return;
        }

        Bundle result_bundle = new Bundle();
        // Same "isResult" false marker as the failed-transition KPI in the config transition task.
        result_bundle.putSerializable("isResult", Boolean.FALSE);
        EQBootKpi finishKpi = EQKpiBuilder.getInstance().createBootKpi(EQBootFlag.BEST_USER_TECHNO, managerRegistry.getProviderManager());
        KpiDispatcher.finalizeTask(new ResultEnvelope(finishKpi, result_bundle), managerRegistry);
    }
}
