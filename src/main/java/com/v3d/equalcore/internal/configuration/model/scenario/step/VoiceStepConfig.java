/*
 * Holds the settings of a voice call step: the number to call, a timeout, whether SLM runs during
 * the call, and an extra time for SLM voice computation. The constructor passes the shared step
 * settings to BaseStepConfig and stores the four voice values in final fields. getStepExecutor
 * hands this object, together with the permission checker, to a new VoiceStepExecutor, which can
 * read the values back through the getters. getService tags the step as EQService.VOICE, and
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
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickVoiceStepDetail;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.voice.VoiceStepExecutor;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.List;

/**
 * Voice step configuration
 */

public class VoiceStepConfig extends BaseStepConfig implements EQOnClickVoiceStepDetail {

    /**
     * Phone number
     */
    @NonNull
    private final String mPhoneNumber;

    /**
     * SLM enable
     */
    private final boolean mSlmEnable;

    /**
     * Time out value
     */
    private final int mTimeout;

    /**
     * This extra time is kept apart from mTimeout, and this class never adds the two together. Any
     * combined limit is left to the code that reads both getters.
     */
    private final int mExtraTimeSlmVoiceComputation;

    /**
     * Mind the argument order: the SLM flag comes before the phone number, and the two ints are
     * the timeout and then the extra time. Swapping the two ints still compiles but silently
     * changes their meaning.
     */
    public VoiceStepConfig(boolean pEnable,
                           boolean pHasOptional,
                           @NonNull List<StepTriggerConfig> pTriggers,
                           @NonNull List<StepFilterConfig> pFilters,
                           @NonNull GpsConfiguration pGpsConfiguration,
                           boolean pSlmEnable,
                           @NonNull String pPhoneNumber,
                           int pTimeout,
                           int pExtraTimeSlmVoiceComputation,
                           @NonNull RoamingMode pRoamingMode) {
        super(pEnable, pHasOptional, pTriggers, pFilters, pGpsConfiguration, pRoamingMode);
        mSlmEnable = pSlmEnable;
        mPhoneNumber = pPhoneNumber;
        mTimeout = pTimeout;
        mExtraTimeSlmVoiceComputation = pExtraTimeSlmVoiceComputation;
    }

    /**
     * @return Extra time for SLM voice computation
     */
    public int getExtraTimeSlmVoiceComputation() {
        return mExtraTimeSlmVoiceComputation;
    }

    /**
     * @return Phone number to call
     */
    @Override
    @NonNull
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @Override
    public EQService getService() {
        return EQService.VOICE;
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
        // A new executor is built on each call, with the permission checker passed last, as in the
        // SMS step.
        return new VoiceStepExecutor(pContext, this, pAnonymousFilter, pPolicy, pManagerRegistry, pKpiProviderService, pLooper, pPermissionChecker);
    }

    @Override
    public int getTimeOut() {
        // Returns the call timeout as stored. It does not include the extra SLM time, which is
        // returned separately by getExtraTimeSlmVoiceComputation.
        return mTimeout;
    }


    /**
     * @return Flag indicate if step needs to start slm
     */
    public boolean isSlmEnable() {
        return mSlmEnable;
    }

    @Override
    public boolean requiresNetwork() {
        // Reports false, so the call step is not marked as needing a network connection.
        return false;
    }

}
