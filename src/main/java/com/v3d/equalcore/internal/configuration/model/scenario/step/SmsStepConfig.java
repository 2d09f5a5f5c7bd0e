/*
 * Holds the fixed settings of an SMS scenario step (target number, message text and a timeout) and
 * builds a runner for it on request. The constructor forwards the shared step settings to
 * BaseStepConfig and keeps the three SMS values in final fields, so they never change after
 * construction. getStepExecutor hands this same object to a new SmsStepExecutor, which can read
 * the values back through the getters. getService tags the step as EQService.SMS, and
 * requiresNetwork reports false.
 */
package com.v3d.equalcore.internal.configuration.model.scenario.step;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.sms.SmsStepExecutor;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.List;

/**
 * Sms Step Configuration
 */

public class SmsStepConfig extends BaseStepConfig {

    /**
     * Phone number
     */
    @NonNull
    private final String mNumber;

    /**
     * Message to send
     */
    @NonNull
    private final String mContent;

    /**
     * Time out value
     */
    private final int mTimeout;


    /**
     * No value is checked here: an empty number or content is stored as given, and so is a zero or
     * negative timeout.
     */
    public SmsStepConfig(boolean pEnable,
                         boolean pHasOptional,
                         @NonNull List<StepTriggerConfig> pTriggers,
                         @NonNull List<StepFilterConfig> pFilters,
                         @NonNull GpsConfiguration pGpsConfiguration,
                         @NonNull String pNumber,
                         @NonNull String pContent,
                         int pTimeout,
                         @NonNull RoamingMode pRoamingMode) {
        super(pEnable, pHasOptional, pTriggers, pFilters, pGpsConfiguration, pRoamingMode);
        mNumber = pNumber;
        mContent = pContent;
        mTimeout = pTimeout;
    }

    /**
     * @return message
     */
    @NonNull
    public String getContent() {
        return mContent;
    }

    /**
     * @return Phone number to send message
     */
    @NonNull
    public String getNumber() {
        return mNumber;
    }

    @Override
    public EQService getService() {
        return EQService.SMS;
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
        // A new executor is built on each call. It receives this config, so it sees the same
        // number, content and timeout, and the permission checker is passed last, as in the voice
        // step.
        return new SmsStepExecutor(pContext, this, pAnonymousFilter, pPolicy, pManagerRegistry, pKpiProviderService, pLooper, pPermissionChecker);
    }

    /**
     * Returns the timeout exactly as given to the constructor; this class fixes no unit for it.
     */
    public int getTimeout() {
        return mTimeout;
    }

    /**
     * Reports false, so this step is not marked as needing a network connection, unlike the video,
     * web and spooler steps.
     */
    @Override
    public boolean requiresNetwork() {
        return false;
    }

}
