/*
 * Runs the spooler as a scenario step. It reports itself ready, asks the spooler manager to send
 * every stored KPI, and closes through sendKpi(null) on whichever of the four outcomes the
 * listener receives. It needs only the data resource, takes no scan results, and its KPI factories
 * return null, so the step never produces a measurement of its own.
 */
package com.v3d.equalcore.internal.scenario.step.spooler;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.step.SpoolerStepConfig;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.resource.Resource;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.spooler.SpoolSendResultListener;

import java.util.ArrayList;

/**
 * Spooler step: sends the spooled KPIs, and ends, without a KPI of its own, once the spooler
 * reports the end of the sending.
 */
public class SpoolerStepExecutor extends EQBaseStepExecutor<SpoolerStepConfig> {

    public SpoolerStepExecutor(@NonNull Context context,
                               @NonNull SpoolerStepConfig config,
                               @NonNull KpiAnonymousFilter filter,
                               @NonNull RetryPolicy retryPolicy,
                               @NonNull ManagerRegistry managerRegistry,
                               @NonNull KpiProviderService providerManager,
                               @NonNull Looper looper) {
        // The base class takes the filter after the provider manager, not in this constructor's
        // order.
        super(context, config, retryPolicy, managerRegistry, providerManager, filter, looper);
    }

    @Override
    protected void startTest(@NonNull EQServiceMode serviceMode, long maxDurationMs, int stepId) {
        EQLog.v("V3D-EQ-SCENARIO", "start spooler step");
        // onStepReady is called before the send starts, so readiness does not depend on how the
        // send ends.
        onStepReady();
        // Success, both error kinds and an empty spool all lead to the same sendKpi(null). Errors
        // are only logged as warnings, so a failed send does not change how the step finishes.
        contextProvider.getSpoolerManager().sendAllKpis2(new SpoolSendResultListener() {
            @Override
            public void onSuccess() {
                sendKpi(null);
            }

            @Override
            public void onTechnicalError(EQTechnicalException exception) {
                EQLog.w("V3D-EQ-SCENARIO", "Spooler step failed to send the KPIs (" + exception + ")");
                sendKpi(null);
            }

            @Override
            public void onFunctionalError(EQFunctionalException exception) {
                EQLog.w("V3D-EQ-SCENARIO", "Spooler step failed to send the KPIs (" + exception + ")");
                sendKpi(null);
            }

            @Override
            public void onNoDataToSend() {
                sendKpi(null);
            }
        });
    }

    @Override
    protected boolean handleScanResult(String scanResult) {
        // Returns false whatever the scan result is, null included.
        return false;
    }

    @NonNull
    @Override
    protected ArrayList<Resource> getResources() {
        // Builds a fresh list on each call, holding only DATA.
        ArrayList<Resource> resources = new ArrayList<>();
        resources.add(Resource.DATA);
        return resources;
    }

    @Override
    public EQKpiBase createKpi(EQServiceMode serviceMode, long executionTime, int transactionId, String technology) {
        // Both factories return null whatever the mode, time, transaction or technology, which
        // matches the null passed to sendKpi.
        return null;
    }

    @Override
    public EQKpiBase createFailedKpi(EQServiceMode serviceMode, long executionTime, int transactionId, String technology) {
        return null;
    }
}
