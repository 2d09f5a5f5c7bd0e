/*
 * Holds the settings of a video streaming step: which provider and media id to play, a timeout,
 * and whether latency is measured. All four values are final and set once in the constructor,
 * after the shared step settings go to BaseStepConfig. getStepExecutor gives this object to a new
 * VideoStepExecutor, which can read the values back through the getters. Several of those getters
 * implement EQOnClickVideoStepDetail. getService tags the step as EQService.VIDEO_STREAMING, and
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
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickVideoStepDetail;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.video.VideoStepExecutor;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.List;

/**
 * Video step configuration
 */

public class VideoStepConfig extends BaseStepConfig implements EQOnClickVideoStepDetail {

    /**
     * Time out value
     */
    private final int mTimeout;

    /**
     * Provider of the video
     */
    @NonNull
    private final EQVideoProvider mProvider;

    /**
     * Id of the media to stream
     */
    @NonNull
    private final String mVideoId;

    /**
     * Flag indicating if latency should be computed
     */
    private final boolean mLatencyEnabled;

    /**
     * The provider and video id come before the timeout and latency flag. None of them is
     * validated here, so an empty id or a non-positive timeout is stored as given.
     */
    public VideoStepConfig(boolean pEnable,
                           boolean pHasOptional,
                           @NonNull List<StepTriggerConfig> pTriggers,
                           @NonNull List<StepFilterConfig> pFilters,
                           @NonNull GpsConfiguration pGpsConfiguration,
                           @NonNull EQVideoProvider pVideoProvider,
                           @NonNull String pVideoId,
                           int pTimeout,
                           boolean pLatencyEnabled,
                           @NonNull RoamingMode pRoamingMode) {
        super(pEnable, pHasOptional, pTriggers, pFilters, pGpsConfiguration, pRoamingMode);
        mProvider = pVideoProvider;
        mVideoId = pVideoId;
        mTimeout = pTimeout;
        mLatencyEnabled = pLatencyEnabled;
    }

    /**
     * @return Video provider
     */
    @Override
    @NonNull
    public EQVideoProvider getProvider() {
        return mProvider;
    }

    @Override
    public EQService getService() {
        return EQService.VIDEO_STREAMING;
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
        // Builds a new executor on each call and passes this config to it, so the executor reads
        // the provider, video id, timeout and latency flag from this object.
        return new VideoStepExecutor(pContext, this, pAnonymousFilter, pPolicy, pManagerRegistry, pKpiProviderService, pLooper);
    }

    /**
     * Overrides a supertype method spelled getTimeOut, which differs in case from the SMS step's
     * getTimeout. The stored value is returned unchanged.
     */
    @Override
    public int getTimeOut() {
        return mTimeout;
    }

    @Override
    @NonNull
    public String getVideoId() {
        return mVideoId;
    }

    /**
     * @return Flag indicating latency should be computed
     */
    public boolean isLatencyEnabled() {
        return mLatencyEnabled;
    }

    @Override
    public boolean requiresNetwork() {
        // Reports true, which marks video streaming as needing a network connection.
        return true;
    }

}
