/*
 * Callers extend this class to receive scenario lifecycle callbacks and per-step progress. The
 * eight-argument onStepProgress first calls the abstract two-argument form. It then picks a step
 * kind by an instanceof test on the step detail, casts the raw data to that kind's raw-data class
 * and, by event code, calls the matching sub-listener set through the register methods. Each kind
 * holds at most one sub-listener, and registering again replaces it. A kind with no sub-listener
 * is skipped, with a warning log for throughput, web, video and pause only. The scenario id,
 * iteration id and both signal arguments are never read.
 */
package com.v3d.equalcore.external.manager.onclick.steplisteners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQCoverageStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickInfoStep;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickPauseStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickScoringStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickShooterStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickThroughputStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickThroughputStepDetailTechnology;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickVideoStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickVoiceStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickWebStepDetail;
import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.rawdata.EQThroughputRawData;
import com.v3d.equalcore.internal.kpi.rawdata.EQVideoRawData;
import com.v3d.equalcore.internal.kpi.rawdata.EQWebRawData;
import com.v3d.equalcore.internal.kpi.rawdata.MScoreRawData;
import com.v3d.equalcore.internal.kpi.rawdata.ScoringRawData;
import com.v3d.equalcore.internal.kpi.rawdata.ShooterRawData;
import com.v3d.equalcore.internal.kpi.rawdata.VoiceCallRawData;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/** Listener linked with onStepProgress events */
public abstract class EQOnClickStepListener implements Serializable {

    /**
     * Debug label
     */
    private static final String DEBUG_TAG = "OCM_INTERFACE";
    /**
     * Holds one optional sub-listener per step kind; each is written only by its register method
     * and read only by the eight-argument onStepProgress, and null means that kind's events are
     * skipped.
     */
    @Nullable
    private EQOnClickCoverageStepListener mCoverageStepListener;
    @Nullable
    private EQOnClickPauseStepListener mPauseStepListener;
    @Nullable
    private EQOnClickScoringStepListener mScoringStepListener;
    @Nullable
    private EQOnClickShooterStepListener mShooterStepListener;
    @Nullable
    private EQOnClickThroughputStepListener mThroughputStepListener;
    @Nullable
    private EQOnClickVideoStepListener mVideoStepListener;
    @Nullable
    private EQOnClickVoiceStepListener mVoiceStepListener;
    @Nullable
    private EQOnClickWebStepListener mWebStepListener;

    /**
     * @param pScenarioId    id of Scenario
     * @param pIterationId   iteration of Scenario
     * @param pEQOnClickStepDetailsStep Step object of details
     * @param pDataCounter   current value of dataCounter (depends on the step)
     * @param pEventCode     code of the current event
     * @param pRawDataMetric raw data of the step
     * @param pSignalStrength unused
     * @param pSignalLevel unused
     */
    public void onStepProgress(final int pScenarioId,
                               final int pIterationId,
                               @NonNull final EQOnClickStepDetail pEQOnClickStepDetailsStep,
                               final int pDataCounter,
                               final int pEventCode,
                               final EQKpiInterface pRawDataMetric,
                               final int pSignalStrength,
                               final int pSignalLevel) {
        // Runs for every progress call, before the kind-specific dispatch and whether or not any
        // sub-listener is registered.
        onStepProgress(pEQOnClickStepDetailsStep, pDataCounter);

        // The instanceof checks run in a fixed order and the first match wins, so a detail that is
        // an instance of two of these types is handled only by the earlier branch.
        if (pEQOnClickStepDetailsStep instanceof EQOnClickThroughputStepDetail) {
            if (mThroughputStepListener != null) {
                final EQOnClickThroughputStepDetail httpStep = (EQOnClickThroughputStepDetail) pEQOnClickStepDetailsStep;
                switch (pEventCode) {
                    // Information
                    case 100: {
                        final EQThroughputRawData tthroughptRawData = (EQThroughputRawData) pRawDataMetric;
                        // The raw data's technology selects which per-technology detail the step
                        // holds, so the listener gets both the technology and the file detail
                        // chosen for it.
                        final EQNetworkDetailedGeneration tTechno = tthroughptRawData.getTechno();

                        mThroughputStepListener.onSelectedFileToTransfer(tTechno, httpStep.getStepDetail(tTechno));
                        break;
                    }
                    // Start of test
                    case 200: {
                        // Looks up the same per-technology detail again from the raw data's
                        // technology and reports its size as the size of the transfer that is
                        // starting.
                        final EQOnClickThroughputStepDetailTechnology selectedDetailsStep = httpStep.getStepDetail(((EQThroughputRawData) pRawDataMetric).getTechno());
                        mThroughputStepListener.onTransferStart(selectedDetailsStep.getSize());
                        break;
                    }
                    // End of test
                    case 350: {
                        mThroughputStepListener.onTransferFinished();
                        break;
                    }
                    // Progress of test
                    case 300: {
                        // Bytes and activity time are boxed, and the callback fires only when both
                        // are present; a sample missing either is dropped with no log.
                        final EQThroughputRawData pRawData = (EQThroughputRawData) pRawDataMetric;
                        final Long pVolumeTransfered = pRawData.getBytesTransfered();
                        final Long pDurationTransfered = pRawData.getActivityTime();
                        if (pVolumeTransfered != null && pDurationTransfered != null)
                            mThroughputStepListener.onTransferProgress(pDataCounter, pVolumeTransfered, pDurationTransfered);
                        break;
                    }
                    // Latency
                    case 400: {
                        final EQThroughputRawData pRawData = (EQThroughputRawData) pRawDataMetric;
                        // The latency is narrowed with intValue, which keeps only the low 32 bits
                        // of the long value.
                        final Long value = pRawData.getLatency();
                        if (value != null)
                            mThroughputStepListener.onLatencyUpdate(value.intValue());
                        break;
                    }

                    default: {
                        break;
                    }
                }
            } else {
                EQLog.w(DEBUG_TAG, "HttpListener is null");
            }
        } else if (pEQOnClickStepDetailsStep instanceof EQOnClickWebStepDetail) {
            if (mWebStepListener != null) {
                // Web steps ignore the event code: every progress call forwards the raw data's
                // current URL.
                final EQWebRawData pRawData = (EQWebRawData) pRawDataMetric;
                mWebStepListener.onUrlChanged(pRawData.getUrl());
            } else {
                EQLog.w(DEBUG_TAG, "WebListener is null");
            }
        } else if (pEQOnClickStepDetailsStep instanceof EQOnClickVideoStepDetail) {
            if (mVideoStepListener != null) {
                // Each video event reads a different field of EQVideoRawData, and the callback is
                // skipped whenever a boxed field it needs is null; for example, 400 needs both
                // width and height.
                switch (pEventCode) {
                    case 200: {
                        final EQVideoRawData pRawData = (EQVideoRawData) pRawDataMetric;
                        // Event 200 requires the buffering duration, then passes the raw data's
                        // buffering flag with it.
                        final Long value = pRawData.getDurationBuffering();
                        if (value != null)
                            mVideoStepListener.onVideoBuffering(pRawData.isBuffering(), value);
                        break;
                    }
                    case 300: {
                        final EQVideoRawData pRawData = (EQVideoRawData) pRawDataMetric;
                        // Event 300 requires the total duration and passes the current position
                        // with it.
                        final Long videoLength = pRawData.getDuration();
                        if (videoLength != null)
                            mVideoStepListener.onVideoPlaying(pRawData.getPosition(), videoLength);
                        break;
                    }
                    case 400: {
                        final EQVideoRawData pRawData = (EQVideoRawData) pRawDataMetric;
                        final Integer width = pRawData.getWidth();
                        final Integer height = pRawData.getHeight();
                        if (width != null && height != null)
                            mVideoStepListener.onVideoSizeChanged(width, height);
                        break;
                    }
                    case 500: {
                        final EQVideoRawData pRawData = (EQVideoRawData) pRawDataMetric;
                        // Event 500 requires the activity time and passes the data counter and
                        // transferred bytes with it.
                        final Long value = pRawData.getActivityTime();
                        if (value != null)
                            mVideoStepListener.onLoadProgress(pDataCounter, pRawData.getBytesTransfered(), value);
                        break;
                    }
                    case 600: {
                        final EQVideoRawData pRawData = (EQVideoRawData) pRawDataMetric;
                        final Integer value = pRawData.getQuality();
                        if (value != null)
                            mVideoStepListener.onQualityChange(value);
                        break;
                    }
                    case 100: {
                        final EQVideoRawData pRawData = (EQVideoRawData) pRawDataMetric;
                        // Event 100 reads the total duration, not the buffering duration used by
                        // event 200.
                        final Long value = pRawData.getDuration();
                        if (value != null)
                            mVideoStepListener.onInitBuffering(value);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } else {
                EQLog.w(DEBUG_TAG, "VideoListener is null");
            }
        } else if (pEQOnClickStepDetailsStep instanceof EQOnClickPauseStepDetail) {
            if (mPauseStepListener != null) {
                // Pause steps report only the data counter, whatever the event code or raw data.
                mPauseStepListener.onPauseProgress(pDataCounter);
            } else {
                EQLog.w(DEBUG_TAG, "PauseListener is null");
            }
        } else if (pEQOnClickStepDetailsStep instanceof EQCoverageStepDetail) {
            // Coverage steps treat every progress call, whatever its event code, as the
            // location-ready signal.
            if (mCoverageStepListener != null) {
                mCoverageStepListener.onLocationServiceReady();
            }
        } else if (pEQOnClickStepDetailsStep instanceof EQOnClickShooterStepDetail) {
            if (mShooterStepListener != null) {
                // Unlike the throughput, web, video and pause branches, no warning is logged here
                // or in the scoring and voice branches when no sub-listener is set.
                switch (pEventCode) {
                    // Start Of Fetching the best server
                    case 50: {
                        // Event 50 carries no raw data use; only the step detail is passed on.
                        mShooterStepListener.onShooterServerSelectionStarted((EQOnClickShooterStepDetail) pEQOnClickStepDetailsStep);
                        break;
                    }

                    // Selected server == url photo
                    case 100: {
                        final ShooterRawData pRawData = (ShooterRawData) pRawDataMetric;
                        final EQNetworkDetailedGeneration tTechno = pRawData.getTechno();
                        // The server string goes through toUrl, so both an unselected and an
                        // unparsable server reach the listener as a null URL, with the selection
                        // status passed separately.
                        mShooterStepListener.onShooterSelectedURL(tTechno, (EQOnClickShooterStepDetail) pEQOnClickStepDetailsStep, toUrl(pRawData.getURL()), pRawData.getServerSelectionStatus());
                        break;
                    }
                    // Transfert Progress
                    case 300: {
                        /* Progression of the download */
                        if (pRawDataMetric != null) {
                            // For progress the raw data is read as MScoreRawData, whereas event
                            // 100 reads it as ShooterRawData.
                            final MScoreRawData pRawData = (MScoreRawData) pRawDataMetric;

                            final long pVolumeTransfered = pRawData.getBytesTransfered();
					          /* Duration of data transfer (ms) */
                            final long pDurationTransfered = pRawData.getActivityTime();

                            mShooterStepListener.onShooterTransferProgress(pDataCounter, pVolumeTransfered, pDurationTransfered);
                        }
                        break;
                    }
                    // Temps après la fin du download
                    case 350: {
                        // Event 350 carries no data; the listener only learns that the transfer is
                        // over.
                        mShooterStepListener.onShooterTransferFinished();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } else if (pEQOnClickStepDetailsStep instanceof EQOnClickScoringStepDetail) {
            if (mScoringStepListener != null) {
                // Scoring mirrors the shooter branch event by event, except that the progress
                // callback also receives the step detail.
                switch (pEventCode) {
                    // Start Of Fetching the best server
                    case 50: {
                        mScoringStepListener.onScoringServerSelectionStarted((EQOnClickScoringStepDetail) pEQOnClickStepDetailsStep);
                        break;
                    }
                    // Selected server == url photo
                    case 100: {
                        final ScoringRawData pRawData = (ScoringRawData) pRawDataMetric;
                        final EQNetworkDetailedGeneration tTechno = pRawData.getTechno();
                        // Same null-URL rule as the shooter branch: toUrl turns a missing or
                        // malformed server string into null.
                        mScoringStepListener.onScoringSelectedURL(tTechno, (EQOnClickScoringStepDetail) pEQOnClickStepDetailsStep, toUrl(pRawData.getURL()), pRawData.getServerSelectionStatus());
                        break;
                    }
                    // Transfer Progress
                    case 300: {
                        /* Progression of the download */
                        if (pRawDataMetric != null) {
                            // As in the shooter branch, progress raw data is read as MScoreRawData
                            // and skipped when null.
                            final MScoreRawData pRawData = (MScoreRawData) pRawDataMetric;

                            final long pVolumeTransfered = pRawData.getBytesTransfered();
					          /* Duration of data transfer (ms) */
                            final long pDurationTransfered = pRawData.getActivityTime();

                            mScoringStepListener.onScoringTransferProgress((EQOnClickScoringStepDetail) pEQOnClickStepDetailsStep, pDataCounter, pVolumeTransfered, pDurationTransfered);
                        }
                        break;
                    }
                    // Temps après la fin du download
                    case 350: {
                        mScoringStepListener.onScoringTransferFinished();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } else if (pEQOnClickStepDetailsStep instanceof EQOnClickVoiceStepDetail) {
            if (mVoiceStepListener != null) {
                // The cast runs before the switch. Events 100, 200 and 300 check it for null, but
                // event 400 does not need raw data, so stop is reported even when it is null.
                final VoiceCallRawData pRawData = (VoiceCallRawData) pRawDataMetric;
                switch (pEventCode) {
                    // Start
                    case 100: {
                        if (pRawData != null) {
                            mVoiceStepListener.onVoiceCallStart(pRawData.getPhoneNumber(), pRawData.getDuration());
                        }
                        break;
                    }
                    // Test in progress
                    case 300: {
                        if (pRawData != null) {
                            // Casts pRawDataMetric again; this is the same object already held in
                            // pRawData.
                            mVoiceStepListener.onVoiceCallProgress(((VoiceCallRawData) pRawDataMetric).getCurrentDuration());
                        }
                        break;
                    }
                    // Stop
                    case 400: {
                        mVoiceStepListener.onVoiceCallStop();
                        break;
                    }
                    // Mute/Speaker
                    case 200: {
                        if (pRawData != null) {
                            mVoiceStepListener.onStateChange(pRawData.getState());
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }

        }
    }

    /**
     * Action made when progression begin with when {@link EQOnClickScenario#start(EQOnClickStepListener)}.
     */
    public abstract void onScenarioStarted();

    /**
     * Action made if a user stop {@link EQOnClickScenario#stop()}.
     */
    public abstract void onScenarioCanceled();

    /**
     * Action made if session is reaching the TimeOut/limit of testing.
     */
    public abstract void onScenarioSessionTimeReach();


    /**
     * Action made when progression finish.
     */
    public abstract void onScenarioFinished();

    /**
     * Action made when, if scenario count more of one iteration
     *
     * @param iteration is number of iteration
     */
    public abstract void onIterationStarted(int iteration);

    /**
     * Action made when, if scenario count more of one iteration
     *
     * @param pIterationId is number of iteration
     */
    public abstract void onIterationFinished(int pIterationId);

    /**
     * Action made when stepInfo start
     *
     * @param mStepInfo is informations about the Step
     */
    public abstract void onStepStarted(EQOnClickInfoStep mStepInfo);

    /**
     * Action made when stepInfo finish
     *
     * @param pStepInfo is informations about the Step
     * @param pKpiPart           kpiPart is informations about the Step
     */
    public abstract void onStepFinished(EQOnClickInfoStep pStepInfo, @Nullable EQCommonData pKpiPart);


    /**
     * Register your Throughput listener
     *
     * @param pThroughputStepListener      link with {@link #onStepProgress(int, int, EQOnClickStepDetail, int, int, EQKpiInterface, int, int)}
     */
    public void registerThroughputEventListener(@NonNull final EQOnClickThroughputStepListener pThroughputStepListener) {
        // Each register method overwrites the single slot for its kind, so only the most recent
        // sub-listener of a kind receives events; there is no method to clear a slot.
        EQLog.v(DEBUG_TAG, "registerThroughputEventListener()");
        mThroughputStepListener = pThroughputStepListener;
    }

    /**
     * Register your Web listener
     *
     * @param pWebStepListener      link with {@link #onStepProgress(int, int, EQOnClickStepDetail, int, int, EQKpiInterface, int, int)}
     */
    public void registerWebEventListener(@NonNull final EQOnClickWebStepListener pWebStepListener) {
        EQLog.v(DEBUG_TAG, "registerWebEventListener()");
        mWebStepListener = pWebStepListener;
    }

    /**
     * Register your Video listener
     *
     * @param pVideoStepListener      link with {@link #onStepProgress(int, int, EQOnClickStepDetail, int, int, EQKpiInterface, int, int)}
     */
    public void registerVideoEventListener(@NonNull final EQOnClickVideoStepListener pVideoStepListener) {
        EQLog.v(DEBUG_TAG, "registerVideoEventListener()");
        mVideoStepListener = pVideoStepListener;
    }

    /**
     * Register your Pause listener
     *
     * @param pPauseStepListener      link with {@link #onStepProgress(int, int, EQOnClickStepDetail, int, int, EQKpiInterface, int, int)}
     */
    public void registerPauseEventListener(@NonNull final EQOnClickPauseStepListener pPauseStepListener) {
        EQLog.v(DEBUG_TAG, "registerPauseEventListener()");
        mPauseStepListener = pPauseStepListener;
    }

    /**
     * Register your Coverage listener
     *
     * @param pCoverageStepListener      link with {@link #onStepProgress(int, int, EQOnClickStepDetail, int, int, EQKpiInterface, int, int)}
     */
    public void registerCoverageEventListener(@NonNull final EQOnClickCoverageStepListener pCoverageStepListener) {
        EQLog.v(DEBUG_TAG, "registerCoverageEventListener()");
        mCoverageStepListener = pCoverageStepListener;
    }

    /**
     * Register your Shooter listener
     *
     * @param pShooterStepListener link with {@link #onStepProgress(int, int, EQOnClickStepDetail, int, int, EQKpiInterface, int, int)}
     */
    public void registerShooterEventListener(@NonNull final EQOnClickShooterStepListener pShooterStepListener) {
        EQLog.v(DEBUG_TAG, "registerShooterEventListener()");
        mShooterStepListener = pShooterStepListener;
    }

    /**
     * Register your Scoring listener
     *
     * @param pScoringStepListener link with {@link #onStepProgress(int, int, EQOnClickStepDetail, int, int, EQKpiInterface, int, int)}
     */
    public void registerScoringEventListener(@NonNull final EQOnClickScoringStepListener pScoringStepListener) {
        EQLog.v(DEBUG_TAG, "registerScoringEventListener()");
        mScoringStepListener = pScoringStepListener;
    }

    /**
     * Register your Voice listener
     *
     * @param pVoiceStepListener link with {@link #onStepProgress(int, int, EQOnClickStepDetail, int, int, EQKpiInterface, int, int)}
     */
    public void registerVoiceEventListener(@NonNull final EQOnClickVoiceStepListener pVoiceStepListener) {
        EQLog.v(DEBUG_TAG, "registerVoiceEventListener()");
        mVoiceStepListener = pVoiceStepListener;
    }

    /**
     * Called first by the eight-argument form for every progress event of every step kind, with
     * only the step detail and data counter.
     */
    public abstract void onStepProgress(EQOnClickStepDetail pStepDetailsStep, int pDataCounter);

    /** The selected server as a URL; null before selection or when it does not parse */
    @Nullable
    private static URL toUrl(@Nullable String url) {
        // Null input returns null without building a URL. A string with no protocol, such as
        // "server/file", makes the URL constructor throw MalformedURLException, which is caught
        // and turned into null.
        try {
            return url != null ? new URL(url) : null;
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
