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
import com.v3d.equalcore.internal.configuration.model.scenario.step.ftp.FtpStepDetailConfig;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.step.ftp.FtpStepExecutor;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.HashMap;
import java.util.List;

/**
 * FTP Step Configuration (Specs).
 */
public class FtpStepConfig
        extends BaseStepConfig
        implements EQOnClickThroughputStepDetail {

    /**
     * Decides isDownload: only INCOMING counts as a download, and every other direction makes
     * isDownload return false.
     */
    @NonNull private final EQDirection mDirection;
    private final boolean mLatencyEnabled;
    /**
     * Per-generation FTP settings, keyed by network generation. The map is stored as passed, so a
     * generation with no entry has no settings.
     */
    @NonNull private final HashMap<EQNetworkDetailedGeneration, FtpStepDetailConfig> mDetails;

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
    public FtpStepConfig(
            final boolean mustByPassUserActivity,
            final boolean wiFiModeEnabled,
            @NonNull final List<StepTriggerConfig> triggers,
            @NonNull final List<StepFilterConfig> filters,
            @NonNull final GpsConfiguration gps,
            @NonNull final EQDirection eqDirection,
            final boolean eqLatencyEnabled,
            @NonNull final HashMap<EQNetworkDetailedGeneration, FtpStepDetailConfig> clickStepDetailEQNetwork,
            @NonNull final RoamingMode eqRoamingMode) {

        //Create base step config
        super(mustByPassUserActivity, wiFiModeEnabled, triggers, filters, gps, eqRoamingMode);

        //Saves values
        mDirection = eqDirection;
        mLatencyEnabled = eqLatencyEnabled;
        mDetails = clickStepDetailEQNetwork;
    }

    /**
     * Gets details of the generation.
     *
     * @param eqNetworkDetailedGeneration network generation value
     * @return details (settings) of the generation
     */
    @Nullable
    public FtpStepDetailConfig getDetails(final EQNetworkDetailedGeneration eqNetworkDetailedGeneration) {
        // Returns null when the map holds no entry for that generation. Callers must handle the
        // missing case.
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
        return EQService.FTP;
    }

    @Override
    public EQOnClickThroughputStepDetailTechnology getStepDetail(final EQNetworkDetailedGeneration eqNetworkDetailedGeneration) {
        // Exposes the FTP settings through the throughput detail interface. The same
        // null-when-missing rule as getDetails applies.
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

        // A new executor is created on every call and reads its settings from this configuration.
        return new FtpStepExecutor(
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
        // mDirection is required to be non-null, so equals is called on it rather than on the
        // constant.
        return mDirection.equals(EQDirection.INCOMING);
    }

    public boolean isLatencyEnabled() {
        return mLatencyEnabled;
    }

    @NonNull
    public HashMap<EQNetworkDetailedGeneration, FtpStepDetailConfig> getDetails() {
        // Returns the internal map itself, so changes made through it affect later getDetails
        // lookups.
        return mDetails;
    }

    @Override
    public boolean requiresNetwork() {
        // FTP transfers use the network, so network gathering is checked before this step runs.
        return true;
    }
}
