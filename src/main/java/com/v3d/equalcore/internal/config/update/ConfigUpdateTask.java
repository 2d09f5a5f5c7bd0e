/*
 * A schedulable task that fetches the server configuration once per execution, through
 * ServerConfigUpdater using the stored portal, and then hands itself back to the TaskScheduler.
 * When a configuration is received, it calls deleteConfigurationFile on the KernelManager and then
 * reschedules itself. An up-to-date result, a technical error or a functional error re-submits the
 * task instead. A technical error, or a false result from deleteConfigurationFile, is reported as
 * a CONFIG_FAILED boot KPI. stop cancels the async task created by the latest execution.
 */
package com.v3d.equalcore.internal.config.update;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.config.ConfigUpdateListener2;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.scheduling.Task2;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;
import com.v3d.equalcore.internal.utils.concurrent.AsyncTask2;

import java.io.IOException;

/**
 * Task able to update the configuration asynchronously
 *
 */
public class ConfigUpdateTask implements Task2 {

    @NonNull
    private final ManagerRegistry serviceContext;

    @NonNull
    private final KernelManager configStore;

    @NonNull
    private final ServerConfigUpdater updater;

    /**
     * Holds the task from the most recent executeTask; it stays null until the first execution, so
     * calling stop before then does nothing.
     */
    @Nullable
    private AsyncTask2 runningTask;

    public ConfigUpdateTask(@NonNull ServerConfigUpdater updater, @NonNull KernelManager configStore, @NonNull ManagerRegistry serviceContext) {
        this.updater = updater;
        this.configStore = configStore;
        this.serviceContext = serviceContext;
    }

    @Override
    public void executeTask(@NonNull final TaskScheduler scheduler) {
        // force is false, so the connectivity check applies; if it fails, createUpdateTask's run
        // returns without calling any listener method, so nothing here re-queues the task in that
        // case.
        runningTask = updater.createUpdateTask(false, updater.storedPortal(), new ConfigUpdateListener2() {
            @Override
            public void onConfigurationReceived(@NonNull ServerConfiguration serverConfiguration) {
                // A false result is reported as a failure KPI, but the task is rescheduled on the
                // next line either way.
                if (!configStore.deleteConfigurationFile(serverConfiguration)) {
                    reportConfigFailure();
                }
                scheduler.reschedule(ConfigUpdateTask.this);
            }

            @Override
            public void onUptodate() {
                scheduler.submit(ConfigUpdateTask.this);
            }

            @Override
            public void onTechnicalError(@NonNull EQTechnicalException ex) {
                reportConfigFailure();
                scheduler.submit(ConfigUpdateTask.this);
            }

            @Override
            public void onFunctionalError(@NonNull EQFunctionalException ex) {
                // Functional errors, such as an invalid configuration or Wi-Fi or roaming mode
                // restrictions, re-submit the task without emitting a failure KPI.
                scheduler.submit(ConfigUpdateTask.this);
            }
        });

        // run is called directly on the current thread and blocks on the executor's get, so the
        // listener callbacks above fire before executeTask returns.
        runningTask.run();
    }

    /**
     * Cancels the internal asynchronous task, used for updating the configuration from the server
     */
    @Override
    public void stop() {
        if (runningTask != null) {
            runningTask.cancel();
        }

    }

    /**
     * Asynchronously posts KPI event informing failure of configuration update
     */
    private void reportConfigFailure() {
        Bundle b = new Bundle();
        // Uses the same isResult=false envelope as the other boot KPIs, with the registry passed
        // to the constructor.
        b.putSerializable("isResult", false);
        KpiDispatcher.finalizeTask(new ResultEnvelope(EQKpiBuilder.getInstance().createBootKpi(EQBootFlag.CONFIG_FAILED, serviceContext.getProviderManager()), b), serviceContext);
    }
}
