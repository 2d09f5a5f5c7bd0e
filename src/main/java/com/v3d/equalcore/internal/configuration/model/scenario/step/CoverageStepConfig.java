/*
 * Describes a coverage measurement step and turns it into a runnable executor. It reuses the
 * shared step settings held by BaseStepConfig, with WiFi mode always set to false, and it reports
 * no network requirement. getStepExecutor passes this config to a new CoverageStepExecutor,
 * together with the caller's context, retry policy, anonymous filter, manager registry, KPI
 * provider, looper and permission checker.
 */
package com.v3d.equalcore.internal.configuration.model.scenario.step;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQCoverageStepDetail;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.probe.coverage.CoverageStepExecutor;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.List;

/**
 * Coverage Step Configuration (Specs).
 */
public class CoverageStepConfig
        extends BaseStepConfig
        implements EQCoverageStepDetail {

    /**
     * Default constructor, with public modifier to allow builder access.
     *
     * @param mustByPassUserActivity        is Activity Bypass enabled ?
     * @param triggers                      list of triggers linked to the step
     * @param filters                       list of available filters for the step
     * @param gps                           gps configuration
     * @param eqRoamingMode                 roaming mode configuration
     */
    public CoverageStepConfig(
            final boolean mustByPassUserActivity,
            @NonNull final List<StepTriggerConfig> triggers,
            @NonNull final List<StepFilterConfig> filters,
            final GpsConfiguration gps,
            @NonNull final RoamingMode eqRoamingMode) {

        //Create base step config
        super(mustByPassUserActivity, false, triggers, filters, gps, eqRoamingMode);
    }

    /**
     * Identifies the step as a coverage step to any code that reads the service type of a step
     * config.
     */
    @Override
    public EQService getService() {
        return EQService.COVERAGE;
    }

    /**
     * Builds a new executor on each call. Because the config passes itself in, the executor reads
     * the triggers, filters, GPS and roaming settings from this object. Unlike the FTP, HTTP,
     * mail, ping and pause configs shown, this one forwards the permission checker, as the last
     * constructor argument.
     */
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

        return new CoverageStepExecutor(
                context,
                this,
                anonymousFilter,
                retryPolicy,
                managerRegistry,
                kpiProviderService,
                selfThreadLooper,
                permissionChecker);
    }

    /**
     * Keeps the base default of false, so coverage runs without the network-gathering check that
     * the FTP, HTTP, mail and ping steps request.
     */
    @Override
    public boolean requiresNetwork() {
        return false;
    }
}
