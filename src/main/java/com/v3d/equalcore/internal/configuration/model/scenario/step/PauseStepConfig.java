/*
 * Describes a pause step that only waits for a configured duration. It fixes the shared step
 * settings instead of taking them as arguments: user activity bypass on, WiFi mode off, no
 * triggers or filters, and a default GPS configuration. Only the roaming mode comes from the
 * caller, and getStepExecutor hands the config to a PauseStepExecutor.
 */
package com.v3d.equalcore.internal.configuration.model.scenario.step;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickPauseStepDetail;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.probe.PauseStepExecutor;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;

/**
 * PAUSE step configuration (Specs).
 */
public class PauseStepConfig
        extends BaseStepConfig
        implements EQOnClickPauseStepDetail {

    /**
     * Length of the pause, stored exactly as given to the constructor. Both getDuration and
     * getTime return this value.
     */
    private final int mDuration;

    /**
     * Default constructor, with public modifier to allow builder access.
     *
     * @param time              duration of the step
     * @param eqRoamingMode     roaming mode configuration
     */
    public PauseStepConfig(
            final int time,
            @NonNull final RoamingMode eqRoamingMode) {

        // Each pause step gets its own new, empty trigger and filter lists and a new default
        // GpsConfiguration, so no list or GPS object is shared between instances.
        super(true, false, new ArrayList<>(), new ArrayList<>(), new GpsConfiguration(), eqRoamingMode);
        mDuration = time;
    }

    /**
     * @return duration of the step
     */
    public int getDuration() {
        return mDuration;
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

        return new PauseStepExecutor(
                context,
                this,
                anonymousFilter,
                retryPolicy,
                managerRegistry,
                kpiProviderService,
                selfThreadLooper);
    }

    @Override
    public int getTime() {
        return mDuration;
    }

    @Override
    public EQService getService() {
        // A pause has no service value, so callers that read getService for this step receive
        // null.
        return null;
    }

    @Override
    public boolean requiresNetwork() {
        // No network-gathering check is requested before the pause starts waiting.
        return false;
    }
}
