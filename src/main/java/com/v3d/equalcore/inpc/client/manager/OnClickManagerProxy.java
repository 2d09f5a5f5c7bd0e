/*
 * Bridges the core's on-click scenarios to the application. getScenariosAvailable caches one
 * EQOnClickScenarioImp per script id, so repeated calls return the same objects, refreshed in
 * place. The application supplies a WebView and a YouTube player view, and delegate runs a
 * handed-over step on the running scenario with the matching view. Shared state is guarded by this
 * object's lock.
 */
package com.v3d.equalcore.inpc.client.manager;

import android.os.RemoteException;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.connection.ConnectableManager;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.EQOnClickManager;
import com.v3d.equalcore.external.manager.onclick.EQOnClickScenario;
import com.v3d.equalcore.external.manager.onclick.EQOnClickScenarioImp;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickVideoStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickWebStepDetail;
import com.v3d.equalcore.inpc.client.endpoint.OnClickManagerEndpoint;
import com.v3d.equalcore.inpc.client.youtube.YoutubePlayerView;
import com.v3d.equalcore.onclick.script.ScriptInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Public on-click manager of the client: the scenarios of the core, and the web and video steps
 * the core delegates to the application's WebView and YouTube player view.
 */
public class OnClickManagerProxy implements EQOnClickManager, ConnectableManager {

    @NonNull
    private final OnClickManagerEndpoint endpoint;
    /**
     * Scenarios handed out, by script id, so a delegated step reaches the one that runs.
     */
    @NonNull
    private final LinkedHashMap<Integer, EQOnClickScenarioImp> scenarios = new LinkedHashMap<>();
    /**
     * Set by setWebViewComponent and cleared by releaseWebResources; web steps run only while it
     * is non-null.
     */
    @Nullable
    private WebView webView;
    /**
     * Set by setYouTubePlayerView and cleared by releaseVideoResources; video steps run only while
     * it is non-null.
     */
    @Nullable
    private YoutubePlayerView youtubePlayerView;

    public OnClickManagerProxy(@NonNull OnClickManagerEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public boolean isAvailable() {
        return endpoint.isAvailable();
    }

    @Override
    public synchronized List<EQOnClickScenario> getScenariosAvailable() {
        List<EQOnClickScenario> result = new ArrayList<>();
        for (ScriptInfo info : endpoint.getScenariosAvailable()) {
            // A new script id creates and stores a scenario bound to the endpoint; a known id
            // updates the existing object, so references the caller kept stay current. The map
            // keeps ids in the order they first appeared.
            EQOnClickScenarioImp scenario = scenarios.get(info.getScriptId());
            if (scenario == null) {
                scenario = new EQOnClickScenarioImp(info, endpoint);
                scenarios.put(info.getScriptId(), scenario);
            } else {
                scenario.updateScenarioInformation(info);
            }
            result.add(scenario);
        }
        return result;
    }

    @Override
    public synchronized void setWebViewComponent(WebView webView) {
        this.webView = webView;
    }

    public synchronized void setYouTubePlayerView(YoutubePlayerView youtubePlayerView) {
        this.youtubePlayerView = youtubePlayerView;
    }

    @Override
    public void releaseResources() {
        // Not synchronized itself; each release takes the lock separately, so another thread can
        // act between the two.
        releaseWebResources();
        releaseVideoResources();
    }

    @Override
    public synchronized void releaseWebResources() {
        webView = null;
    }

    @Override
    public synchronized void releaseVideoResources() {
        youtubePlayerView = null;
    }

    /**
     * Runs a step the core delegates to the application, for the scenario that is running: a web
     * step in the WebView of setWebViewComponent, a video step in the YouTube player view.
     */
    public synchronized void delegate(@NonNull EQService service, @Nullable EQOnClickStepDetail detail) {
        EQOnClickScenarioImp scenario = runningScenario();
        // A step runs only when the service, the detail type and the matching view all agree. For
        // example, WEB with a video detail, or any step with no running scenario, falls through to
        // the warning and nothing runs.
        if (scenario != null && service == EQService.WEB && detail instanceof EQOnClickWebStepDetail && webView != null) {
            scenario.delegateTask(webView, (EQOnClickWebStepDetail) detail);
        } else if (scenario != null && service == EQService.VIDEO_STREAMING && detail instanceof EQOnClickVideoStepDetail && youtubePlayerView != null) {
            scenario.delegateTask(youtubePlayerView, (EQOnClickVideoStepDetail) detail);
        } else {
            EQLog.w("V3D-EQ-ONCLICK", "Can't run the delegated " + service + " step");
        }
    }

    public synchronized void delegateMustStop(int priority, String action) throws RemoteException {
        // Every cached scenario is told, whether running or not, and the action string passes
        // unchanged.
        for (EQOnClickScenarioImp scenario : scenarios.values()) {
            scenario.delegateMustStop(action);
        }
    }

    @Nullable
    private EQOnClickScenarioImp runningScenario() {
        // The first running scenario in map order wins; null when none runs or none is cached yet.
        for (EQOnClickScenarioImp scenario : scenarios.values()) {
            if (scenario.isRunning()) {
                return scenario;
            }
        }
        return null;
    }
}
