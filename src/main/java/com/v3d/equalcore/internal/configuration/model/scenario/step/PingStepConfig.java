package com.v3d.equalcore.internal.configuration.model.scenario.step;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.ping.PingStepExecutor;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.List;

/**
 * Ping step configuration (Specs).
 */
public class PingStepConfig
        extends BaseStepConfig {

    /**
     * Both fields are public and also exposed through getters. Because they are final, neither can
     * change after construction.
     */
    @NonNull public final String mUrl;
    public final int mTimeout;

    /**
     * Default constructor, with public modifier to allow builder access.
     *
     * @param mustByPassUserActivity        is Activity Bypass enabled ?
     * @param wiFiModeEnabled               is WiFi Mode enabled ?
     * @param triggers                      list of triggers linked to the step
     * @param filters                       list of available filters for the step
     * @param gps                           gps configuration
     * @param url                           the URL of the server to test
     * @param timeout                       the timeout of the used ping test.
     * @param eqRoamingMode                 roaming mode configuration
     */
    public PingStepConfig(
            final boolean mustByPassUserActivity,
            final boolean wiFiModeEnabled,
            @NonNull final List<StepTriggerConfig> triggers,
            @NonNull final List<StepFilterConfig> filters,
            @NonNull final GpsConfiguration gps,
            @NonNull final String url,
            final int timeout,
            @NonNull final RoamingMode eqRoamingMode) {

        super(mustByPassUserActivity, wiFiModeEnabled, triggers, filters, gps, eqRoamingMode);
        mUrl = url;
        // The timeout is stored as given, with no range check. Zero or negative values are passed
        // to the executor unchanged.
        mTimeout = timeout;
    }

    @Override
    public EQService getService() {
        // Identifies this step as a ping measurement for callers that branch on the service type.
        return EQService.PING;
    }

    @Override
    @NonNull
    public EQBaseStepExecutor getStepExecutor(
            @NonNull final Context context,
            @NonNull final RetryPolicy retryPolicy,
            @NonNull final PermissionChecker permissionChecker,
            @NonNull final KpiAnonymousFilter anonymousFilter,
            @NonNull final ManagerRegistry managerRegistry,
            @NonNull final KpiProviderService kpiProviderService,
            @NonNull final Looper selfThreadLooper) {

        // A new executor is created on every call and reads the URL and timeout from this
        // configuration.
        return new PingStepExecutor(
                context,
                this,
                anonymousFilter,
                retryPolicy,
                managerRegistry,
                kpiProviderService,
                selfThreadLooper);
    }

    /**
     * @return the Timeout for the tests
     */
    public int getTimeout() {
        return mTimeout;
    }

    /**
     * @return the target URL.
     */
    @NonNull
    public String getUrl() {
        return mUrl;
    }

    @Override
    public boolean requiresNetwork() {
        // Ping sends traffic to the target URL, so network gathering is checked before this step
        // runs.
        return true;
    }
}
