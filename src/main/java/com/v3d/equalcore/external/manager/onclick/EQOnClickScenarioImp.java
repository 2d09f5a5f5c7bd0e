/*
 * Wraps one scenario's ScriptInfo and an OnClickManagerEndpoint proxy. Plain getters read the held
 * ScriptInfo, while GPS, survey, run-state, prepare, start and stop calls go to the endpoint keyed
 * by the script id. The two delegateTask overloads run a web or video step locally in a view
 * supplied by the caller. They forward raw progress to the listener stored by start and pass the
 * finished KPI bundle back to the endpoint through delegatedTaskDone. Because only start sets that
 * listener, a delegated task's progress before start is dropped, and delegateMustStop aborts
 * whichever local task exists.
 */
package com.v3d.equalcore.external.manager.onclick;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.onclick.enums.EQOnClickSurveyMode;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickVideoStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickWebStepDetail;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickStepListener;
import com.v3d.equalcore.external.manager.survey.EQSurvey;
import com.v3d.equalcore.inpc.client.endpoint.OnClickManagerEndpoint;
import com.v3d.equalcore.inpc.client.youtube.YoutubePlayerView;
import com.v3d.equalcore.internal.configuration.model.scenario.step.VideoStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.WebStepConfig;
import com.v3d.equalcore.internal.kpi.EQRawDataBase;
import com.v3d.equalcore.internal.kpi.part.EQWebKpiPart;
import com.v3d.equalcore.internal.kpi.part.KpiPart;
import com.v3d.equalcore.internal.kpi.rawdata.EQWebRawData;
import com.v3d.equalcore.internal.scenario.overlay.OverlayProgressHandler.OverlayListener;
import com.v3d.equalcore.internal.scenario.web.WebStepExecutor2;
import com.v3d.equalcore.internal.scenario.step.web.listener.WebTaskListener;
import com.v3d.equalcore.onclick.script.ScriptInfo;
import com.v3d.equalcore.video.VideoTestSession;

import java.util.List;

public class EQOnClickScenarioImp implements EQOnClickScenario { 

    /** VideoTask for YouTube launch */
    @Nullable
    private VideoTestSession mYoutubeTask;
    /** Listener of Step */
    @Nullable
    private EQOnClickStepListener mOnClickStepListener;
    /** Proxy to the on-click manager */
    @NonNull
    private OnClickManagerEndpoint mOnClickManagerAIDLProxy;
    /** Scenario information */
    @NonNull
    private ScriptInfo mScenario;

    /** Executor for web step */
    @Nullable
    private WebStepExecutor2 mTaskWeb;

    /**
     * Both references are stored as given; updateScenarioInformation can later swap the
     * ScriptInfo, but the endpoint is fixed for the object's life.
     */
    public EQOnClickScenarioImp(@NonNull ScriptInfo pScenario, @NonNull OnClickManagerEndpoint pOnClickManager) {
        mScenario = pScenario;
        mOnClickManagerAIDLProxy = pOnClickManager;
    }

    /**
     * Aborts the video session and the web executor independently, each only if it was created,
     * passing the same reason to both. The fields are not cleared, so a second call aborts the
     * same tasks again. The result is true in every case.
     */
    public boolean delegateMustStop(String pReason) {
        if (mYoutubeTask != null) {
            mYoutubeTask.abortTest(pReason);
        }
        if (mTaskWeb != null) {
            mTaskWeb.abortWithDetail(pReason);
        }

        return true;
    }

    /**
     * Replaces any earlier web executor without aborting it. The detail is cast to WebStepConfig,
     * so passing a detail of another class throws ClassCastException before anything starts.
     */
    public void delegateTask(@NonNull final WebView pWebView, final EQOnClickWebStepDetail pConfig) {
        mTaskWeb = new WebStepExecutor2(pWebView, (WebStepConfig) pConfig, new WebTaskListener() {
            @Override
            public void onEndTest(EQWebKpiPart pKpiResult) {
                // mScenario is read when the test ends, not when the task was created, so after
                // updateScenarioInformation the KPI bundle is reported under the new script id.
                mOnClickManagerAIDLProxy.delegatedTaskDone(mScenario.getScriptId(), pKpiResult.generateBundle());
            }

            @Override
            public void onProgressStep(int pState, EQWebRawData pRawData) {
                if (mOnClickStepListener != null) {
                    // Only the step detail and raw data are real here; the -1 values fill
                    // scenario, iteration, counter, event code and both signal arguments. The
                    // listener's web branch reads just the raw data's URL, so the missing event
                    // code does not matter there.
                    mOnClickStepListener.onStepProgress(-1, -1, pConfig, -1, -1, pRawData, -1, -1);
                }
            }
        });

        // Started only after the listener is wired into the executor, so no early callback can be
        // lost.
        mTaskWeb.start();
    }

    @Override
    public int getGpsAccuracy() {
        return mOnClickManagerAIDLProxy.getGpsAccuracy(getIdentifier());
    }

    @Override
    public int getIdentifier() {
        return mScenario.getScriptId();
    }

    @Override
    public int getIterationNumber() {
        // The value comes from the script type field of the current ScriptInfo.
        return mScenario.getScriptType();
    }

    @Override
    public String getLabel() {
        return mScenario.getLabel();
    }

    @Override
    public int getScenarioTimeOut() {
        // The value comes from the script mode field of the current ScriptInfo.
        return mScenario.getScriptMode();
    }

    @Override
    public List<? extends EQOnClickStepDetail> getSteps() {
        return mScenario.getStepList();
    }

    @Override
    @Nullable
    public EQSurvey getSurvey() {
        return  mOnClickManagerAIDLProxy.getSurvey(getIdentifier());
    }

    @Override
    @NonNull
    public EQOnClickSurveyMode getSurveyMode() {
        return mOnClickManagerAIDLProxy.getSurveyMode(getIdentifier());
    }

    @Override
    public int getUiMode() {
        // The value comes from the script priority field of the current ScriptInfo.
        return mScenario.getScriptPriority();
    }

    @Override
    public boolean isGpsEnable() {
        return mOnClickManagerAIDLProxy.isGpsEnable(getIdentifier());
    }

    @Override
    public boolean isRunning() {
        return mOnClickManagerAIDLProxy.isRunning(getIdentifier());
    }

    @Override
    public void prepare() {
        // Forwards a null bundle to the endpoint through the one-argument overload below.
        prepare(null);
    }

    @Override
    public void sendSurvey(EQSurvey pSurvey) {
        mOnClickManagerAIDLProxy.sendSurvey(getIdentifier(), pSurvey);
    }
    
    @Override
    public void start(@NonNull EQOnClickStepListener pListener) {
        // Stored before the endpoint starts, so progress from tasks delegated during the run can
        // reach the same listener the endpoint receives.
        mOnClickStepListener = pListener;
        mOnClickManagerAIDLProxy.start(getIdentifier(), mOnClickStepListener);
    }

    @Override
    public void stop() {
        mOnClickManagerAIDLProxy.stop(getIdentifier());
    }

    @NonNull
    @Override
    public String toString() {
        return mScenario.toString();
    }

    /**
     * Update information of underline Scenario Configuration
     *
     * @param pScenario new scenario to launch
     */
    public void updateScenarioInformation(@NonNull ScriptInfo pScenario) {
        // Later getters and endpoint calls use the new script id, including callbacks of tasks
        // already running.
        mScenario = pScenario;
    }

    @Override
    public void prepare(@Nullable Bundle pBundle) {
        mOnClickManagerAIDLProxy.prepare(getIdentifier(), pBundle);
    }

    public void delegateTask(@NonNull YoutubePlayerView pPlayerView, final EQOnClickVideoStepDetail pConfig) {
        // As with the web overload, the detail is cast to VideoStepConfig, and an earlier video
        // session is replaced without being aborted.
        mYoutubeTask = new VideoTestSession(pPlayerView, (VideoStepConfig) pConfig, new OverlayListener() {
            @Override
            public void onFinish(@NonNull KpiPart pKpiResult) {
                mOnClickManagerAIDLProxy.delegatedTaskDone(mScenario.getScriptId(), pKpiResult.generateBundle());
            }

            @Override
            public void onStepProgress(int pState, int pEvent, @NonNull EQRawDataBase pRawData) {
                if (mOnClickStepListener != null) {
                    // Unlike the web path, the real event code is passed through, so the
                    // listener's video switch can pick buffering, playing, size, load, quality or
                    // initial-buffering callbacks.
                    mOnClickStepListener.onStepProgress(-1, -1, pConfig, -1, pEvent, pRawData, -1, -1);
                }
            }
        });

        mYoutubeTask.startTest();
    }
}
