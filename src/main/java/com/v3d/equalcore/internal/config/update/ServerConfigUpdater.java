package com.v3d.equalcore.internal.config.update;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.config.ConfigUpdateListener2;
import com.v3d.equalcore.internal.configmapping.ServerConfigMapper;
import com.v3d.equalcore.internal.scenario.criteria.ClusterStatusCriteria;
import com.v3d.equalcore.internal.report.batch.ReportBatch;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.configuration.server.ServerConfigLoader;
import com.v3d.equalcore.internal.configuration.server.ServerConfigParams;
import com.v3d.equalcore.internal.configuration.server.ServerConnectionInfo;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kpi.base.EQBootKpi;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.license.LicenseManager;
import com.v3d.equalcore.internal.transition.LastGpsHolder;
import com.v3d.equalcore.internal.transition.TransitionEvaluator;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.spooler.PendingKpiStore;
import com.v3d.equalcore.internal.utils.ContextUtils;
import com.v3d.equalcore.internal.utils.EQManagerUtils;
import com.v3d.equalcore.internal.utils.concurrent.AsyncTask2;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;

import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Used to update the server configuration
 *
 */
public class ServerConfigUpdater {

    @NonNull
    private final Context context;

    @NonNull
    private final ServerConnectionInfo serverInfo;

    @NonNull
    private final TaskExecutor executor;

    @NonNull
    private final ClusterStatusCriteria configContext;

    @NonNull
    private final TransitionEvaluator connectionProvider;

    @NonNull
    private final DefaultConfig customerConfiguration;

    @NonNull
    private final KpiProviderService portalProvider;

    @NonNull
    private final LicenseManager monitor;

    @NonNull
    private final PendingKpiStore pendingKpiStore;

    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    public ServerConfigUpdater(@NonNull Context context, @NonNull TaskExecutor executor, @NonNull ClusterStatusCriteria configContext, @NonNull TransitionEvaluator connectionProvider, @NonNull DefaultConfig customerConfiguration, @NonNull KpiProviderService portalProvider, @NonNull LicenseManager monitor, @NonNull PendingKpiStore pendingKpiStore, @NonNull KpiAnonymousFilter anonymousFilter) {
        this.context = context;
        this.executor = executor;
        this.configContext = configContext;
        this.connectionProvider = connectionProvider;
        this.customerConfiguration = customerConfiguration;
        this.portalProvider = portalProvider;
        this.monitor = monitor;
        this.pendingKpiStore = pendingKpiStore;
        this.anonymousFilter = anonymousFilter;
        // Built once here, so this connection info is a snapshot of the context at construction;
        // refreshConfiguration builds its own from the received configuration instead.
        serverInfo = createServerInfo(context, configContext, connectionProvider.getGpsHolder());
    }

    /**
     * Runs the configuration update with the stored or the default rate center
     *
     * @param ignoreIdle       true to skip the connectivity check
     * @param defaultRateCenter true to force the default rate center
     * @param listener         the config update listener
     */
    public void updateConfiguration(boolean ignoreIdle, boolean defaultRateCenter, @NonNull ConfigUpdateListener2 listener) {

        // This may be null, and it is still passed to the loader unchanged when no default is
        // forced.
        Pair<Integer, ServerConfigParams> portal = storedPortal();

        if (defaultRateCenter) {
            portal = defaultPortal();
        }

        runUpdate(ignoreIdle, portal, listener);

    }

    /**
     * Run the configuration update
     *
     * @param ignoreIdle       true to skip the connectivity check
     * @param portalEntry      the rate center
     * @param listener         the config update listener
     */
    public void runUpdate(boolean ignoreIdle, Pair<Integer, ServerConfigParams> portalEntry, @NonNull ConfigUpdateListener2 listener) {

        AsyncTask2 runningTask = createUpdateTask(ignoreIdle, portalEntry, listener);
        runningTask.run();

    }

    /**
     * @return the default portal/rate center
     */
    @NonNull
    private Pair<Integer, ServerConfigParams> defaultPortal() {
        return connectionProvider.getAppCareTransition();
    }

    /**
     * Check if portal url has changed between the current config and the new config.
     *
     * @param serverConfig The loaded serverConfig
     * @return A new serverConfig with the correct RC from the correct portal if needed.
     */
    @NonNull
    private ServerConfiguration migrateConfiguration(ServerConfiguration serverConfig) throws EQTechnicalException {

        // Migration is only considered when the new configuration names both a portal URL and a
        // dqatype, and that URL's host or path differs from the current one.
        if (serverConfig.getConfiguration().getPortalurl() != null
                && serverConfig.getConfiguration().getDqatype() != null
                && isPortalChanged(configContext.getUrl(), serverConfig.getConfiguration().getPortalurl())){
            // Both the received configuration and the current portal URL must use https; otherwise
            // the run fails with code 4000 and the listener gets a technical error.
            if("https".equalsIgnoreCase(serverConfig.getProtocol()) && "https".equalsIgnoreCase(configContext.getUrl().getProtocol()))
            {
                //Refresh rate center
                Pair<Integer, ServerConfigParams> portal = findPortal(ServerConfigMapper.convertTransitions(serverConfig.getConfiguration().getTransitions()));

                //Fetch on the new portal
                ServerConfigLoader loader = new ServerConfigLoader(context, serverInfo, customerConfiguration, portal, monitor, pendingKpiStore, anonymousFilter);
                // An empty answer from the new portal keeps the configuration already received
                // rather than failing.
                ServerConfiguration configurationMigrated = loader.load();
                if(configurationMigrated == null) {
                    return serverConfig;
                }
                return configurationMigrated;
            }
            throw new EQTechnicalException(4000, "Portal change detected, but no https connection available");
        }
        return serverConfig;
    }

    /**
     * Return the update task without executing it.
     *
     * @param force            true to skip the connectivity check
     * @param portal           the rate center
     * @param listener         the config update listener
     * @return the update task
     */
    @NonNull
    public AsyncTask2 createUpdateTask(final boolean force, final Pair<Integer, ServerConfigParams> portal, @NonNull final ConfigUpdateListener2 listener) {
        // Each returned task reports at most one outcome to the listener, and none if the
        // connectivity check fails or the task was cancelled.
        return new AsyncTask2() {
            @Override
            public void run() {
                try {
                    if (!force) {
                        // Roaming or Wi-Fi mode refusals are thrown as exceptions and end up in
                        // onFunctionalError.
                        if (!EQManagerUtils.checkConnectivity(context, portalProvider, configContext.isFlagC(), configContext.getRoamingMode())) {
                            return;
                        }
                    }

                    ServerConfigLoader loader = new ServerConfigLoader(context, serverInfo, customerConfiguration, portal, monitor, pendingKpiStore, anonymousFilter);
                    // Waits for the loader on the executor; an interrupt or a loader exception
                    // becomes a technical error with code 4000.
                    ServerConfiguration serverConfiguration = executor.submit(loader).get();

                    if(!isCancelled()) {
                        // A null configuration means the server has nothing new, which counts as
                        // up to date.
                        if (serverConfiguration == null) {
                            listener.onUptodate();
                        } else if (!serverConfiguration.isValid()) {
                            EQLog.w("V3D-EQ-CONFIG", "Portal Url is different from the current Configuration");
                            // An invalid configuration is a functional error with code 4000, so
                            // the task is resubmitted without reporting a failure KPI.
                            listener.onFunctionalError(new EQFunctionalException(4000, "No portal url found"));
                        } else {
                            try {
                                serverConfiguration = migrateConfiguration(serverConfiguration);
                            } catch (EQTechnicalException e) {
                                // The message names the current and the received portal URLs, with
                                // the cause kept attached.
                                throw new EQTechnicalException(4000, "Failed to migrate from " + configContext.getUrl() + " to " + serverConfiguration.getConfiguration().getPortalurl(), e);
                            }
                            ManagerRegistry serviceContext = portalProvider.getDeviceInfo();
                            Bundle b = new Bundle();
                            b.putSerializable("isResult", false);
                            // The CONFIG_UPDATE KPI is sent before the refresh, so it is reported
                            // even if the refresh then throws.
                            EQBootKpi kpi = EQKpiBuilder.getInstance().createBootKpi(EQBootFlag.CONFIG_UPDATE, portalProvider);
                            KpiDispatcher.finalizeTask(new ResultEnvelope(kpi, b), serviceContext);
                            // This may swap the configuration for a second fetch from another rate
                            // center.
                            serverConfiguration = refreshConfiguration(serverConfiguration);
                            listener.onConfigurationReceived(serverConfiguration);
                        }
                    }
                } catch (EQTechnicalException ex) {
                    listener.onTechnicalError(ex);
                } catch (EQManagerUtils.WiFiModeEnabledException | EQManagerUtils.RoamingModeEnabledException e) {
                    listener.onFunctionalError(e);
                } catch (InterruptedException | ExecutionException e) {
                    listener.onTechnicalError(new EQTechnicalException(4000, "Failed to run configuration update", e));
                }
            }
        };
    }

    /**
     * Search the current rate center for the stored portals
     * @return a pair containing the index of the portal and the rate center (can be null)
     */
    @Nullable
    public Pair<Integer, ServerConfigParams> storedPortal() {
        // Returns null when no stored portal matches, and callers hand that null to the loader as
        // is.
        return connectionProvider.getTransitionId(configContext.getEntries(), null);
    }

    /**
     * Search the current rate center for the portal (card has moved since activation)
     * @param entries  portals to test
     * @return a pair containing the index of the portal and the rate center (can be null)
     */
    @Nullable
    private Pair<Integer, ServerConfigParams> findPortal(List<ReportBatch> entries) {
        return connectionProvider.getTransitionId(entries, null);
    }

    /**
     * Search the current rate center for the portal (card has moved since activation)
     * @param activationDate   the given time
     * @param entries          portals to test
     * @return a pair containing the index of the portal and the rate center (can be null)
     */
    @Nullable
    private Pair<Integer, ServerConfigParams> findPortalAt(List<ReportBatch> entries,Long activationDate) {
        // The reception date of the configuration is passed here so the match is evaluated at that
        // time.
        return connectionProvider.getTransitionId(entries, activationDate);
    }

    /**
     * @param context      the context
     * @param callCounters the configuration context (not null)
     * @param gpsPart      the gps holder (not null)
     * @return the server connection information
     */
    @NonNull
    private ServerConnectionInfo createServerInfo(@NonNull Context context, @NonNull ClusterStatusCriteria callCounters, @NonNull LastGpsHolder gpsPart) {
        // The argument order must follow the ServerConnectionInfo constructor, since several
        // values share the same type.
        return new ServerConnectionInfo(callCounters.getUrl(), callCounters.getId(), ContextUtils.toContextInfo(this.context), gpsPart.getGpsPart(), callCounters.getTimestamp(), callCounters.getCount(), callCounters.getTotal(), callCounters.isFlagA(), callCounters.isFlagB(), callCounters.getStatus(), callCounters.getMinLevel());
    }

    /**
     * Check if the portal has been changed
     * <br> the host and the path can't be different
     *
     * @param urlOld old portal url
     * @param urlNew new portal url
     */
    private boolean isPortalChanged(URL urlOld, URL urlNew) {
        // Only host and path are compared: the same host and path on another scheme, port or query
        // do not count as a change.
        return !urlNew.getHost().equals(urlOld.getHost()) || !urlNew.getPath().equals(urlOld.getPath());
    }

    /**
     * Check if rate center has changed for the update of the config from another portal, if needed, reload the config
     *
     * @param serverConfiguration    the server configuration (not null)
     * @return new configuration if rate center changed, old configuration if no change
     * @throws EQTechnicalException
     */
    private ServerConfiguration refreshConfiguration(ServerConfiguration serverConfiguration) throws EQTechnicalException {
        //Get new rate center id
        Pair<Integer, ServerConfigParams> transition = findPortalAt(ServerConfigMapper.convertTransitions(serverConfiguration.getConfiguration().getTransitions()),  serverConfiguration.mConfigReceptionDate);
        // With no matching transition, the configuration is kept as received.
        if (transition != null) {
            //Make fetch on new rate center id
            ServerConnectionInfo serverConfig = createServerInfo(context, ServerConfigMapper.buildConfiguration(serverConfiguration), connectionProvider.getGpsHolder());
            ServerConfigLoader loader = new ServerConfigLoader(context, serverConfig, customerConfiguration, transition, monitor, pendingKpiStore, anonymousFilter);
            ServerConfiguration updateServerConfiguration = loader.load();
            // An empty answer keeps the first configuration instead of failing.
            if (updateServerConfiguration != null) {
                return updateServerConfiguration;
            }
        }
        return serverConfiguration;
    }
}
