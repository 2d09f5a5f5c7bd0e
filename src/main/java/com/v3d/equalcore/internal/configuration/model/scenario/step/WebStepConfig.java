/*
 * Holds the settings of a web step, a URL and a timeout, and builds a runner for it. The
 * constructor forwards the shared step settings to BaseStepConfig and stores both values in final
 * fields. getStepExecutor passes this object to a new WebStepExecutor, which can read the URL and
 * timeout through getUrl and getTimeOut. getService tags the step as EQService.WEB, and
 * requiresNetwork reports true.
 */
package com.v3d.equalcore.internal.configuration.model.scenario.step;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickWebStepDetail;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.web.WebStepExecutor;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.List;

/**
 * Web step configuration
 */

public class WebStepConfig extends BaseStepConfig implements EQOnClickWebStepDetail {

    /**
     * Time out value
     */
    private final int mTimeout;

    /**
     * Url to reach
     */
    @NonNull
    private final String mUrl;

    /**
     * The URL is stored as given, with no check of its format or emptiness here. The timeout,
     * including zero or negative values, is also kept unchanged.
     */
    public WebStepConfig(boolean pEnable,
                         boolean pHasOptional,
                         @NonNull List<StepTriggerConfig> pTriggers,
                         @NonNull List<StepFilterConfig> pFilters,
                         @NonNull GpsConfiguration pGpsConfiguration,
                         @NonNull String pUrl,
                         int pTimeout,
                         @NonNull RoamingMode pRoamingMode) {
        super(pEnable, pHasOptional, pTriggers, pFilters, pGpsConfiguration, pRoamingMode);
        mUrl = pUrl;
        mTimeout = pTimeout;
    }

    @Override
    public EQService getService() {
        return EQService.WEB;
    }

    @Override
    @NonNull
    public EQBaseStepExecutor getStepExecutor(@NonNull Context pContext,
                                              @NonNull RetryPolicy pPolicy,
                                              @NonNull PermissionChecker pPermissionChecker,
                                              @NonNull KpiAnonymousFilter pAnonymousFilter,
                                              @NonNull ManagerRegistry pManagerRegistry,
                                              @NonNull KpiProviderService pKpiProviderService,
                                              @NonNull Looper pLooper) {
        // A fresh executor is created on every call, so callers should not expect repeated calls
        // to return the same instance.
        return new WebStepExecutor(pContext, this, pAnonymousFilter, pPolicy, pManagerRegistry, pKpiProviderService, pLooper);
    }

    @Override
    public int getTimeOut() {
        return mTimeout;
    }

    @Override
    @NonNull
    public String getUrl() {
        return mUrl;
    }

    @Override
    public boolean requiresNetwork() {
        // Reports true, which marks the web step as needing a network connection.
        return true;
    }

}
