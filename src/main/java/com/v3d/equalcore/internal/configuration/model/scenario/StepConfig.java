/*
 * Contract for one configured test step. It is serializable and also exposes on-click step
 * details. Callers read its roaming, GPS, Wi-Fi, user-activity, filter and trigger settings, then
 * ask it for the executor that runs it. ScenarioConfig2 relies on requiresNetwork to decide
 * whether a scenario needs the network.
 */
package com.v3d.equalcore.internal.configuration.model.scenario;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.io.Serializable;
import java.util.List;

public interface StepConfig extends Serializable, EQOnClickStepDetail {
    @NonNull
    RoamingMode getRoamingMode();

    @NonNull
    GpsConfiguration getGps();

    boolean isWiFiModeEnabled();

    boolean isMustByPassUserActivity();

    @NonNull
    List<StepFilterConfig> getFilters();

    @NonNull
    List<StepTriggerConfig> getTriggers();

    /**
     * Creates the executor that runs this step. The caller supplies every collaborator, and the
     * annotation requires a non-null result.
     */
    @NonNull
    EQBaseStepExecutor getStepExecutor(@NonNull Context context,
                                       @NonNull RetryPolicy retryPolicy,
                                       @NonNull PermissionChecker permissionChecker,
                                       @NonNull KpiAnonymousFilter anonymousFilter,
                                       @NonNull ManagerRegistry managerRegistry,
                                       @NonNull KpiProviderService kpiProviderService,
                                       @NonNull Looper looper);

    /**
     * If any step in a ScenarioConfig2 returns true, that scenario's getNetworkRequirement returns
     * 1.
     */
    boolean requiresNetwork();
}
