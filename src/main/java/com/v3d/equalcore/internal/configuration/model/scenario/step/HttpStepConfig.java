/*
 * Holds the settings of an HTTP throughput step: the shared step settings from BaseStepConfig, a
 * transfer direction, a latency flag and detail settings for each network generation. getDetails
 * and getStepDetail read the generation map, isDownload derives the transfer sense from
 * mDirection, and getStepExecutor hands this object to a new HttpStepExecutor that runs the test.
 * The step reports that it needs the network, overriding the base default.
 */
package com.v3d.equalcore.internal.configuration.model.scenario.step;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickThroughputStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickThroughputStepDetailTechnology;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.http.HttpStepDetailConfig;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.http.HttpStepExecutor;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.HashMap;
import java.util.List;

/**
 * HTTP step configuration (Specs).
 */
public class HttpStepConfig
        extends BaseStepConfig
        implements EQOnClickThroughputStepDetail {

    /**
     * Transfer direction. Only INCOMING counts as a download in isDownload.
     */
    @NonNull private final EQDirection mDirection;
    /**
     * Whether latency is to be gathered as well. It is read only through isLatencyEnabled.
     */
    private final boolean mLatencyEnabled;
    /**
     * Settings for each generation. A generation missing from the map yields null from both
     * getDetails(generation) and getStepDetail.
     */
    @NonNull private final HashMap<EQNetworkDetailedGeneration, HttpStepDetailConfig> mDetails;

    /**
     * Default constructor, with public modifier to allow builder access.
     *
     * @param mustByPassUserActivity        is Activity Bypass enabled ?
     * @param wiFiModeEnabled               is WiFi Mode enabled ?
     * @param triggers                      list of triggers linked to the step
     * @param filters                       list of available filters for the step
     * @param gps                           gps configuration
     * @param eqDirection                   EQ direction
     * @param eqLatencyEnabled              should EQ gather latency data ?
     * @param clickStepDetailEQNetwork      Map with click details for each generation
     * @param eqRoamingMode                 roaming mode configuration
     */
    public HttpStepConfig(
            final boolean mustByPassUserActivity,
            final boolean wiFiModeEnabled,
            @NonNull final List<StepTriggerConfig> triggers,
            @NonNull final List<StepFilterConfig> filters,
            @NonNull final GpsConfiguration gps,
            @NonNull final EQDirection eqDirection,
            final boolean eqLatencyEnabled,
            @NonNull final HashMap<EQNetworkDetailedGeneration, HttpStepDetailConfig> clickStepDetailEQNetwork,
            @NonNull final RoamingMode eqRoamingMode) {

        // wiFiModeEnabled is passed through unchanged, whereas the coverage step always forces it
        // to false.
        super(mustByPassUserActivity, wiFiModeEnabled, triggers, filters, gps, eqRoamingMode);
        mDirection = eqDirection;
        mLatencyEnabled = eqLatencyEnabled;
        // The map reference is kept as given, so later changes made through the caller's map or
        // through getDetails() show up in this config.
        mDetails = clickStepDetailEQNetwork;
    }

    /**
     * Gets details of the generation.
     *
     * @param eqNetworkDetailedGeneration network generation value
     * @return details (settings) of the generation
     */
    @Nullable
    public HttpStepDetailConfig getDetails(final EQNetworkDetailedGeneration eqNetworkDetailedGeneration) {
        // HashMap.get returns null both when the generation is absent and when it is mapped to
        // null, so callers must check for null.
        return mDetails.get(eqNetworkDetailedGeneration);
    }

    /**
     * @return the configured step direction.
     */
    @NonNull
    public EQDirection getDirection() {
        return mDirection;
    }

    @Override
    public EQService getService() {
        return EQService.HTTP;
    }

    @Override
    public EQOnClickThroughputStepDetailTechnology getStepDetail(final EQNetworkDetailedGeneration eqNetworkDetailedGeneration) {
        // Exposes the same lookup through the on-click step detail interface, so it also returns
        // null for a generation that has no entry.
        return getDetails(eqNetworkDetailedGeneration);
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

        // Creates a new executor on each call and hands it this config. The permission checker
        // parameter is not passed on.
        return new HttpStepExecutor(
                context,
                this,
                anonymousFilter,
                retryPolicy,
                managerRegistry,
                kpiProviderService,
                selfThreadLooper);
    }

    @Override
    public boolean isDownload() {
        // Compares against INCOMING only, so any other direction value gives false.
        return mDirection.equals(EQDirection.INCOMING);
    }

    public boolean isLatencyEnabled() {
        return mLatencyEnabled;
    }

    @NonNull
    public HashMap<EQNetworkDetailedGeneration, HttpStepDetailConfig> getDetails() {
        // Returns the live map held by this config, not a copy.
        return mDetails;
    }

    @Override
    public boolean requiresNetwork() {
        // Overrides the base default so that network gathering is checked before this step runs.
        return true;
    }
}
