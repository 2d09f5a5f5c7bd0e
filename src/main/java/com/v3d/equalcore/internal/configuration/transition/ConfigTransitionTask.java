/*
 * Runs one attempt at moving from the stored server configuration to a new one. It reads the
 * stored portal pair, and if one is present it builds an update task through the updater and runs
 * it; the listener callbacks then decide what happens next. A received configuration has its file
 * deleted and the task reschedules itself. A functional error, an up-to-date answer or a missing
 * stored portal submits the task to the scheduler again, and a technical error first sends a
 * failed-transition boot KPI. The running update task is kept in a field so that stop() can cancel
 * it.
 */
package com.v3d.equalcore.internal.configuration.transition;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.config.ConfigUpdateListener2;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.config.update.ServerConfigUpdater;
import com.v3d.equalcore.internal.configuration.server.ServerConfigParams;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kpi.base.EQBootKpi;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.scheduling.Task2;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;
import com.v3d.equalcore.internal.utils.concurrent.AsyncTask2;

import java.io.IOException;

/**
 * Task {@link Task2} in charge of transitioning old config to new config
 */
public class ConfigTransitionTask implements Task2 {

    /**
     * Supplies both the stored portal pair and the update task that requests the portal
     * parameters.
     */
    @NonNull
    private final ServerConfigUpdater configStore;

    @NonNull
    private final ManagerRegistry session;

    /**
     * Used only to delete the configuration file once a configuration has been received.
     */
    @NonNull
    private final KernelManager configWriter;

    /**
     * Stays null until executeTask finds a stored portal, so stop() before that point has nothing
     * to cancel.
     */
    @Nullable
    private AsyncTask2 runningTask;

    public ConfigTransitionTask(@NonNull ServerConfigUpdater configStore, @NonNull KernelManager configWriter, @NonNull ManagerRegistry session){
        this.configStore = configStore;
        this.configWriter = configWriter;
        this.session = session;
    }

    @Override
    public void executeTask(@NonNull final TaskScheduler scheduler) {
        //get the saved data
        Pair<Integer, ServerConfigParams> transitionPortal = configStore.storedPortal();

        // A null pair means nothing was stored, so no request is made and the task only resubmits
        // itself.
        if(transitionPortal != null) {

            //request the portal params
            runningTask = configStore.createUpdateTask(false, transitionPortal, new ConfigUpdateListener2() {
                @Override
                public void onConfigurationReceived(@NonNull ServerConfiguration params) {
                    // A failed delete is reported as a failed-transition KPI, but the task still
                    // reaches the reschedule below.
                    //delete the configuration, send failed transition kpi if that fails
                    if (!configWriter.deleteConfigurationFile(params)) {
                        sendConfigFailedKpi();
                    }
                    // This is the only callback that reschedules instead of submitting, whatever
                    // the outcome of the delete.
                    scheduler.reschedule(ConfigTransitionTask.this);
                }

                @Override
                public void onFunctionalError(@NonNull EQFunctionalException e) {
                    scheduler.submit(ConfigTransitionTask.this);
                }

                @Override
                public void onTechnicalError(@NonNull EQTechnicalException e) {
                    //send failed transition kpi
                    sendConfigFailedKpi();
                    // The failed-transition KPI is dispatched before the task is handed back to
                    // the scheduler.
                    scheduler.submit(ConfigTransitionTask.this);
                }

                @Override
                public void onUptodate() {
                    scheduler.submit(ConfigTransitionTask.this);
                }
            });

            // The task is stored in the field before it runs, so a stop() that arrives while the
            // request is in flight can cancel it.
            runningTask.run();
        }else{
            EQLog.d("ACME-EQ-CONFIG", "Transition won't be triggered");
            scheduler.submit(this);
        }
    }

    @Override
    public void stop() {
        // The field is never cleared, so after a run has finished stop() still calls cancel on
        // that finished task.
        if(runningTask != null){
            runningTask.cancel();
        }
    }

    /**
     * Build up and dispatch the KPI indicating that the configuration transition failed
     */
    private void sendConfigFailedKpi() {
        // Create result envelope bundle
        Bundle result_bundle = new Bundle();
        // Mark as not being the result
        result_bundle.putSerializable("isResult", Boolean.FALSE);

        //create the kpi
        EQBootKpi boot_kpi = EQKpiBuilder.getInstance().createBootKpi(EQBootFlag.CONFIG_FAILED, session.getProviderManager());

        //dispatch it
        KpiDispatcher.finalizeTask(new ResultEnvelope(boot_kpi, result_bundle), session);
    }
}
