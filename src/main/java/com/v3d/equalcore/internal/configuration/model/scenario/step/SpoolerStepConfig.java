/*
 * Describes the spooler step, which carries no settings of its own: the only constructor argument
 * is the roaming mode, and everything else is fixed to defaults. getStepExecutor wraps this object
 * in a new SpoolerStepExecutor, and requiresNetwork reports true.
 */
package com.v3d.equalcore.internal.configuration.model.scenario.step;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickSpoolerStepDetail;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.step.spooler.SpoolerStepExecutor;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;

/**
 * Spooler step configuration
 */
public class SpoolerStepConfig extends BaseStepConfig implements EQOnClickSpoolerStepDetail {

    public SpoolerStepConfig(@NonNull RoamingMode pRoamingMode) {
        // The step is always enabled and never optional. It has empty trigger and filter lists and
        // a fresh default GpsConfiguration, so this constructor gives callers no way to attach
        // triggers or filters.
        super(true, false, new ArrayList<>(), new ArrayList<>(), new GpsConfiguration(), pRoamingMode);
    }

    @Override
    @NonNull
    public EQBaseStepExecutor getStepExecutor(@NonNull Context pContext, @NonNull RetryPolicy pPolicy, @NonNull PermissionChecker pPermissionChecker, @NonNull KpiAnonymousFilter pAnonymousFilter, @NonNull ManagerRegistry pManagerRegistry, @NonNull KpiProviderService pKpiProviderService, @NonNull Looper pLooper) {
        return new SpoolerStepExecutor(pContext, this, pAnonymousFilter, pPolicy, pManagerRegistry, pKpiProviderService, pLooper);
    }

    @Override
    public EQService getService() {
        // Returns null rather than an EQService value, so any caller that reads the service of
        // this step must handle null.
        return null;
    }

    @Override
    public boolean requiresNetwork() {
        return true;
    }

}
