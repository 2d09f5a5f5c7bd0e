/*
 * Wraps a server configuration fetch. The request goes to the fetcher, and a received
 * configuration is saved through the kernel manager before the caller is told. A technical
 * failure, including a failed save, is first reported as a configuration-failed boot KPI and then
 * passed on. Up-to-date and functional-error outcomes are relayed unchanged. The lifecycle hooks
 * are empty, so the class acts only through updateConfiguration.
 */
package com.v3d.equalcore.internal.config;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.scenario.criteria.ClusterStatusCriteria;
import com.v3d.equalcore.internal.config.update.ServerConfigUpdater;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;

import java.io.IOException;

public class ConfigUpdateTask extends BaseManager<ClusterStatusCriteria> {

    /**
     * Saves each configuration received from the fetcher.
     */
    @NonNull
    private final KernelManager storage;
    /**
     * Supplies the provider manager for the failure KPI and is also the source handed to the
     * dispatcher.
     */
    @NonNull
    private final ManagerRegistry kpiSource;
    /**
     * Performs the actual server request; updateConfiguration wraps its callbacks.
     */
    @NonNull
    private final ServerConfigUpdater configFetcher;

    public ConfigUpdateTask(@NonNull Context context,
                     @NonNull ClusterStatusCriteria config,
                     @NonNull KernelManager storage,
                     @NonNull ServerConfigUpdater configFetcher,
                     @NonNull ManagerRegistry kpiSource) {
        super(context, config);
        this.storage = storage;
        this.configFetcher = configFetcher;
        this.kpiSource = kpiSource;
    }

    /**
     * This overload always asks the fetcher to renew the node id.
     */
    public void updateConfiguration( boolean retry, @NonNull ConfigUpdateListener2 listener) {
        updateConfiguration(true, retry, listener);
    }

    public void updateConfiguration( boolean renewNodeId, boolean retry, @NonNull ConfigUpdateListener2 listener) {
        EQLog.v("EXAMPLE-EQ-MANAGER","update(" + renewNodeId + ")");
        // The anonymous listener handles each outcome so that saving and failure reporting happen
        // before the caller's listener is notified.
        configFetcher.updateConfiguration(renewNodeId, retry, new ConfigUpdateListener2() {

            @Override
            public void onConfigurationReceived(@NonNull ServerConfiguration configuration) {
                try {
                    // The write must succeed before the caller hears of the new configuration. If
                    // it throws, the caller gets a technical error with code 6001 instead and
                    // never receives onConfigurationReceived.
                    storage.write(configuration);
                    listener.onConfigurationReceived(configuration);
                } catch (IOException exception) {
                    EQLog.w("EXAMPLE-EQ-MANAGER","receiveError(" + exception + ")");
                    // A save failure is reported as a configuration-failed boot KPI, the same way
                    // as a technical fetch error.
                    startInternal();
                    listener.onTechnicalError(new EQTechnicalException(6001, "Failed to save new configuration, check your storage"));
                }
            }

            @Override
            public void onUptodate() {
                listener.onUptodate();
            }

            @Override
            public void onTechnicalError(@NonNull EQTechnicalException exception) {
                EQLog.w("EXAMPLE-EQ-MANAGER","receiveError(" + exception + ")");
                startInternal();
                listener.onTechnicalError(exception);
            }

            @Override
            public void onFunctionalError(@NonNull EQFunctionalException exception) {
                // Functional errors are passed on without a failure KPI, unlike technical errors.
                listener.onFunctionalError(exception);
            }
        });
    }

    @Override
    public String getName() {
        return "CONFIGURATION_UPDATE";
    }

    @Override
    protected void start() {}

    @Override
    protected void stop(EQKpiEvents kpiEvents) {}

    /**
     * Reports a CONFIG_FAILED boot event.
     */
    private void startInternal() {
        Bundle bundle=new Bundle();
        // The bundle carries isResult set to false alongside the boot KPI. The dispatcher then
        // finalizes the pair with the registry as its source.
        bundle.putSerializable("isResult", Boolean.FALSE);
        final ResultEnvelope finalizeTask = new ResultEnvelope(EQKpiBuilder.getInstance().createBootKpi(EQBootFlag.CONFIG_FAILED, kpiSource.getProviderManager()) , bundle);
        KpiDispatcher.finalizeTask(finalizeTask, this.kpiSource);
    }
}
