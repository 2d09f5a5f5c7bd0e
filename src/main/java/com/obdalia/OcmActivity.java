/*
 * Runs one on-click measurement scenario from the EQualOne client inside a React Native activity
 * and streams its progress and results to JavaScript as events. onCreate reads a scenario index
 * from the launching intent and passes it to startOcm. On the UI thread, startOcm looks up the
 * available scenarios, installs a YouTube player view and a WebView for the on-click manager,
 * starts the chosen scenario with mOnClickStepListener, and then registers per-step listeners on
 * that same object. Progress callbacks turn byte counts into a throughput figure and emit per-step
 * progress maps. When a step ends, mOnClickStepListener flattens its KPI object into one
 * onStepFinished map: service figures, radio readings at step start and end, SIM slot and
 * location. The activity closes when the scenario finishes or is canceled, and
 * RNNativeEqualOneLibraryModule supplies both the shared client and the sendEvent bridge.
 */
package com.obdalia;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.v3d.equalcore.external.bootstrap.EQualOneApiClient;
import com.v3d.equalcore.external.manager.EQOnClickManager;
import com.v3d.equalcore.external.manager.onclick.EQOnClickScenario;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickInfoStep;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickScoringStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickShooterStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickThroughputStepDetailTechnology;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickCoverageStepListener;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickPauseStepListener;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickScoringStepListener;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickShooterStepListener;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickStepListener;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickThroughputStepListener;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickVideoStepListener;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickWebStepListener;
import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.enums.EQDataStatus;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.inpc.client.youtube.YoutubePlayerView;
import com.v3d.equalcore.internal.kpi.base.EQHttpKpi;
import com.v3d.equalcore.internal.kpi.base.EQVideoKpi;
import com.v3d.equalcore.internal.kpi.base.EQWebKpi;
import com.v3d.equalcore.internal.kpi.base.ScoringKpi;
import com.v3d.equalcore.internal.kpi.base.ShooterKpi;

import java.net.URL;
import java.util.List;

/**
 * Each event is sent with the React context that getReactInstanceManager() reports when the
 * callback fires, not with a context captured when the scenario started. Instance state is small:
 * the two views handed to the manager, a loop counter, and the step listener field declared at the
 * end of the class.
 */
public final class OcmActivity extends ReactActivity   implements DefaultHardwareBackBtnHandler {
    /**
     * Created in startOcm from the application context rather than the activity, and never added
     * to the inflated layout in this class; its role here is to be passed to the on-click manager
     * through setWebViewComponent.
     */
    WebView mWebView;
    /**
     * Found in R.layout.web_view after setContentView has run. It loads a fixed video before being
     * handed to the manager with setYouTubePlayerView, so the lookup must succeed before either of
     * those calls.
     */
    YoutubePlayerView mYoutubePlayerView;
    /**
     * Serves only as the counter of the scenario-logging loop in startOcm; after that loop it
     * holds the size of the scenario list.
     */
    private int indexOfmScript;

    /**
     * super.onCreate has to run first so ReactActivity can set up its delegate before startOcm
     * queues work that calls setContentView and later getReactInstanceManager. The log calls
     * around it only trace how far creation got.
     */
    @Override
    @CallSuper
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d("OCMAct", "::oncreater");
        super.onCreate(savedInstanceState);

        Log.d("OCMAct", "::oncreater1");

        // getIntExtra returns 0 when the launching intent has no "scenario" extra, which selects
        // the first entry of the manager's scenario list.
        startOcm(getIntent().getIntExtra("scenario", 0));

    }

    /**
     * All of the work runs inside a Runnable given to UiThreadUtil.runOnUiThread, because
     * setContentView, findViewById and WebView construction must happen on the main thread. idx is
     * an index into the list the manager returns at that moment. An index outside the list makes
     * List.get throw inside the Runnable. A null entry at that index skips the start call and all
     * listener registration, but the layout, player and WebView set-up above it still run.
     */
    public void startOcm(final int idx) {

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The client comes from a static field of RNNativeEqualOneLibraryModule, so that
                // module must have set it before this activity is launched; getManager below
                // dereferences it without a check.
                final EQualOneApiClient mCoreClient = RNNativeEqualOneLibraryModule.mCoreClient;
                Log.d("OCMAct", "::oncreater2");

                // The manager key is passed as it stands and the result is cast to
                // EQOnClickManager; a manager of any other class would fail here with
                // ClassCastException.
                EQOnClickManager mEqOnClickManager = (EQOnClickManager) mCoreClient.getManager(900);
                // idx is resolved against this freshly fetched list, and the same list drives the
                // logging loop further down.
                List<EQOnClickScenario> onClickScenarios = mEqOnClickManager.getScenariosAvailable();
                EQOnClickScenario onClickScenario = onClickScenarios.get(idx);

                // Inflating web_view replaces any earlier content view, which is why the player
                // lookup must come after it. A second call to startOcm re-inflates the layout and
                // replaces both mYoutubePlayerView and mWebView.
                setContentView(R.layout.web_view);
                mYoutubePlayerView = (YoutubePlayerView) findViewById(R.id.fragment_video_youtube_view);
                Log.d("INFO", mYoutubePlayerView != null?"yutuv ada":"yutub null");
                // The player gets a fixed video id before it is registered with the manager. If
                // findViewById had returned null, this call throws before the manager receives a
                // player.
                mYoutubePlayerView.loadVideo("jcNE3BbBjj8");
                mEqOnClickManager.setYouTubePlayerView(mYoutubePlayerView);
                Log.d("INFO", mYoutubePlayerView.getWebView() != null?"webview ada":"webview null");
                // The new WebView is built on the application context instead of the activity
                // context, kept in mWebView, and handed straight to the manager on the next line.
                mWebView =new WebView(OcmActivity.this.getApplicationContext());
                mEqOnClickManager.setWebViewComponent(mWebView);
                // Writes each available scenario to logcat and to standard output for inspection;
                // this loop has no effect on which scenario runs.
                for (indexOfmScript = 0; indexOfmScript < onClickScenarios.size(); indexOfmScript++) {
                    Log.i("INFO","EQOnClickScenario"+":"+":");
                    System.out.println("************************************************************************" + onClickScenarios.get(indexOfmScript));
                }
                // Only the element at idx is null-checked; an empty list or an out-of-range idx
                // has already thrown at the get call above.
                if (onClickScenario != null) {
                // The scenario reports its lifecycle to mOnClickStepListener, the field declared
                // at the bottom of this class. The step-type listeners built next are attached to
                // that same object after start() returns, still inside this Runnable.
                onClickScenario.start(mOnClickStepListener);
                /* Shooter Listener start*/

                EQOnClickShooterStepListener shooterStepListener = new EQOnClickShooterStepListener() {

                    // Each progress callback builds a fresh map. percent is an int, while the raw
                    // counters and the derived throughput are strings, so long values reach
                    // JavaScript without becoming doubles. Throughput is 8 * pBytesTransferred /
                    // pActivityTime using truncating long division; for example, 250000 bytes over
                    // an activity time of 500 gives 2000000 / 500 = 4000. An activity time of zero
                    // would make the division throw ArithmeticException before any event is sent.
                    @Override
                    public void onShooterTransferProgress(int pPercent, long pBytesTransferred, long pActivityTime) {
                        WritableMap params = Arguments.createMap();
                        long final_thrp = (8 * pBytesTransferred) / pActivityTime;
                        params.putInt("percent",pPercent);
                        params.putString("byteTransferred",String.valueOf(pBytesTransferred));
                        params.putString("activityTime", String.valueOf(pActivityTime));
                        params.putString("status","in progress");
                        params.putString("mThroughputShooter", String.valueOf(final_thrp));

                        Log.d("INFO", pPercent + " " + pBytesTransferred + " " + pActivityTime);
                        // Progress is emitted under onShooterTransferProgress with status "in
                        // progress", and the log line above records the same three raw numbers.
                        RNNativeEqualOneLibraryModule.sendEvent(getReactInstanceManager().getCurrentReactContext(), "onShooterTransferProgress", params);
                    }

                    // Uses the same onShooterTransferProgress event name but carries only status
                    // "completed" and no numeric fields, so JavaScript listeners tell the final
                    // event apart by its status value.
                    @Override
                    public void onShooterTransferFinished() {
                        WritableMap params = Arguments.createMap();
                        Log.d("INFO", "ocm completed");
                        params.putString("status","completed");
                        RNNativeEqualOneLibraryModule.sendEvent(getReactInstanceManager().getCurrentReactContext(), "onShooterTransferProgress", params);
                    }

                    // Server selection start is part of the listener interface but sends nothing
                    // to JavaScript and logs nothing.
                    @Override
                    public void onShooterServerSelectionStarted(EQOnClickShooterStepDetail pDetail) {

                    }

                    // The selected technology, URL and location count arrive here but are neither
                    // logged nor forwarded; shooter results reach JavaScript through progress
                    // events and the final onStepFinished map.
                    @Override
                    public void onShooterSelectedURL(EQNetworkDetailedGeneration pTechno, EQOnClickShooterStepDetail pDetail, URL pUrl, int pNumberOfLocation) {

                    }
                };

                /********************Shooter Listener End**************************/

                /******************Video listener start****************************/
                EQOnClickVideoStepListener videoStepListener = new EQOnClickVideoStepListener() {

                    // Builds the same shape of map as the shooter progress callback, but divides
                    // by duration, adds a duration string, and stores the throughput under the key
                    // mTroughputVideo, which the JavaScript side must match exactly. With
                    // sizeTransfered 60000 and duration 120 the value is 480000 / 120 = 4000. A
                    // zero duration throws ArithmeticException before the event is sent.
                    @Override
                    public void onLoadProgress(int progress, long sizeTransfered, long duration) {

                        WritableMap params = Arguments.createMap();

                        long final_thrp = (8 * sizeTransfered) / duration;
                        params.putInt("percent",progress);
                        params.putString("byteTransferred",String.valueOf(sizeTransfered));
                        params.putString("duration", String.valueOf(duration));
                        params.putString("mTroughputVideo",String.valueOf(final_thrp));
                        params.putString("status","in progress");
                        Log.d("INFO", progress + " " + sizeTransfered + " " + duration);
                        // Sent as onVideoLoadProgress; this is the only video callback in this
                        // listener that reaches JavaScript.
                        RNNativeEqualOneLibraryModule.sendEvent(getReactInstanceManager().getCurrentReactContext(), "onVideoLoadProgress", params);
                    }

                    // Initial buffering, quality changes and size changes are accepted but produce
                    // no event or log; the final video figures come later through onStepFinished.
                    @Override
                    public void onInitBuffering(long bufferingTime) {

                    }

                    @Override
                    public void onQualityChange(int quality) {

                    }

                    @Override
                    public void onVideoPlaying(int position, long duration) {
                        // Playback position and duration are written to logcat only, in the order
                        // duration then position.
                        Log.d("INFO", duration + " " + position);
                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height) {

                    }

                    // The buffering flag and time go to logcat only; no event reports buffering
                    // state while the video step runs.
                    @Override
                    public void onVideoBuffering(boolean bVal, long time) {
                        Log.d("INFO", "onVideoBuffering" + bVal + " " + time);
                    }
                };

                /********************Video Listener End***********************/

                 /*************** WEB listener start **********************/
                EQOnClickWebStepListener webStepListener = new EQOnClickWebStepListener() {
                    // URL changes during a web step are logged with a suffix and are not forwarded
                    // to JavaScript.
                    @Override
                    public void onUrlChanged(String url) {
                        Log.d("INFO", url + "urlChanged");
                    }
                };
                /*************** WEB listener end ************************/
                /**************** Pause listener start **********************/
                EQOnClickPauseStepListener pauseStepListener = new EQOnClickPauseStepListener() {
                    // Pause progress is logged with its percent value only; JavaScript receives
                    // nothing until the step finishes.
                    @Override
                    public void onPauseProgress(int percent) {
                        Log.d("INFO",percent+" :::pause");
                    }
                };
                /**************** Pause listener end **********************/
                /**************** Coverage listener start **********************/
                EQOnClickCoverageStepListener coverageStepListener = new EQOnClickCoverageStepListener() {
                    // Signals that location service is ready for a coverage step; the activity
                    // only logs it.
                    @Override
                    public void onLocationServiceReady() {
                        Log.d("INFO", "coverage service");
                    }
                };
                /**************** Coverage listener end **********************/

                /**************** scoring listener start **********************/
                EQOnClickScoringStepListener scoringStepListener = new EQOnClickScoringStepListener() {
                    // Builds two maps. stepDetails copies the scoring configuration of the current
                    // step. params holds the progress counters under the short keys i, l and l1,
                    // the derived throughput, and the status. The volume in bytes is turned into a
                    // string, as the raw counters are.
                    @Override
                    public void onScoringTransferProgress(EQOnClickScoringStepDetail eqOnClickScoringStepDetail, int percent, long bytesTransferred, long activityTime) {
                        WritableMap params = Arguments.createMap();
                        WritableMap stepDetails = Arguments.createMap();

                        // Scoring throughput is 8 * bytesTransferred / activityTime, using truncating
                        // long division. For example, bytesTransferred = 125000 and activityTime =
                        // 1000 gives 1000. activityTime must be non-zero.
                        long final_thrp = (8 * bytesTransferred) / activityTime;

                        stepDetails.putInt("constantBitRate",eqOnClickScoringStepDetail.getConstantBitRate());
                        // getMscoreModule() can return null, so it is compared first and replaced
                        // by 0; passing the boxed value straight to putInt would unbox null and
                        // throw NullPointerException.
                        stepDetails.putInt("msCoreModule",eqOnClickScoringStepDetail.getMscoreModule()!=null?eqOnClickScoringStepDetail.getMscoreModule():0);
                        stepDetails.putInt("port",eqOnClickScoringStepDetail.getPort());
                        stepDetails.putInt("socketNumber",eqOnClickScoringStepDetail.getSocketsNumber());
                        stepDetails.putInt("timeoutInMilliseconds",eqOnClickScoringStepDetail.getTimeoutInMilliseconds());
                        stepDetails.putInt("variableBitRate",eqOnClickScoringStepDetail.getVariableBitRate());
                        stepDetails.putInt("variableBitRatePercentage",eqOnClickScoringStepDetail.getVariableBitRatePercentage());
                        stepDetails.putString("volumeInBytes",String.valueOf(eqOnClickScoringStepDetail.getVolumeInBytes()));
                        stepDetails.putBoolean("isDownload",eqOnClickScoringStepDetail.isDownload());

                        params.putInt("i",percent);
                        params.putString("l1",String.valueOf(activityTime));
                        params.putString("l",String.valueOf(bytesTransferred));
                        params.putString("mThroughputScoring", String.valueOf(final_thrp));
                        // stepDetails is nested in params, so JavaScript reads the step
                        // configuration as a sub-object of the progress event.
                        params.putMap("l1",stepDetails);
                        params.putString("status","in progress");

                        // Emitted as onScoringTransferProgress. onScoringTransferFinished below is
                        // empty, so no separate completion event follows the last progress update.
                        RNNativeEqualOneLibraryModule.sendEvent(getReactInstanceManager().getCurrentReactContext(), "onScoringTransferProgress", params);
                    }

                    // Server selection and URL selection for scoring send nothing; the finished
                    // scoring figures arrive through onStepFinished with service SCORING.
                    @Override
                    public void onScoringServerSelectionStarted(@NonNull EQOnClickScoringStepDetail eqOnClickScoringStepDetail) {

                    }

                    @Override
                    public void onScoringSelectedURL(EQNetworkDetailedGeneration eqNetworkDetailedGeneration, EQOnClickScoringStepDetail eqOnClickScoringStepDetail, @Nullable URL url, int serverSelectionStatus) {

                    }

                    @Override
                    public void onScoringTransferFinished() {

                    }
                };
                /**************** scoring listener end **********************/

                /*********************** throughput listener start ******************/
                EQOnClickThroughputStepListener throughputStepListener = new EQOnClickThroughputStepListener() {
                    // Transfer start, latency updates and file selection are received but not
                    // used, so the HTTP step is visible to JavaScript through progress events and
                    // the final step result.
                    @Override
                    public void onTransferStart(long pFileSizeInKb) {

                    }

                    // Emits onThroughputTransferProgress with the same fields as the shooter map,
                    // but with the throughput under mThroughputHttp. For sizeTransfered 1000000
                    // and activityTime 2000 the result is 8000000 / 2000 = 4000. An activityTime
                    // of zero throws ArithmeticException and no event is sent.
                    @Override
                    public void onTransferProgress(int percent, long sizeTransfered, long activityTime) {
                        WritableMap params = Arguments.createMap();
                        long final_per_thrp = (8 * sizeTransfered) / activityTime;

                        params.putInt("percent",percent);
                        params.putString("byteTransferred",String.valueOf(sizeTransfered));
                        params.putString("activityTime", String.valueOf(activityTime));
                        params.putString("mThroughputHttp", String.valueOf(final_per_thrp));
                        params.putString("status","in progress");
                        RNNativeEqualOneLibraryModule.sendEvent(getReactInstanceManager().getCurrentReactContext(), "onThroughputTransferProgress", params);
                    }

                    @Override
                    public void onLatencyUpdate(int currentLatency) {

                    }

                    @Override
                    public void onSelectedFileToTransfer(EQNetworkDetailedGeneration technology, EQOnClickThroughputStepDetailTechnology stepDetail) {

                    }

                    // Unlike the shooter listener, this listener sends no "completed" status event
                    // when the HTTP transfer ends.
                    @Override
                    public void onTransferFinished() {

                    }
                };
                /********** throughput listener end *********************/

                /************* register listeners start ********************/
                mOnClickStepListener.registerThroughputEventListener(throughputStepListener);
                // Together with the throughput registration just above, all seven step-type
                // listeners go to the same mOnClickStepListener object that start() received.
                // Nothing in this code depends on the order in which they are registered.
                mOnClickStepListener.registerScoringEventListener(scoringStepListener);
                mOnClickStepListener.registerCoverageEventListener(coverageStepListener);
                mOnClickStepListener.registerVideoEventListener(videoStepListener);
                mOnClickStepListener.registerPauseEventListener(pauseStepListener);
                mOnClickStepListener.registerWebEventListener(webStepListener);
                mOnClickStepListener.registerShooterEventListener(shooterStepListener);
                /*************** register listeners end ********************/
            }
            }
        });

    }

    /**
     * Created along with the activity instance, before onCreate runs, so it already exists when
     * startOcm passes it to start(). Its lifecycle callbacks emit onOcmStarted when the scenario
     * or a step starts, onOcmFinished when the scenario finishes or is canceled, and
     * onStepFinished with the full KPI map for each completed step that has data.
     */
    EQOnClickStepListener mOnClickStepListener = new EQOnClickStepListener() {
        // Step progress, iteration boundaries and the session-time limit are accepted but produce
        // no event.
        @Override
        public void onStepProgress(EQOnClickStepDetail pInfoStep, int pPercent) {

        }

        @Override
        public void onIterationStarted(int iteration) {

        }

        @Override
        public void onIterationFinished(int iteration) {

        }

        @Override
        public void onScenarioSessionTimeReach() {

        }

        // Sends success true and status "started" under onOcmStarted. onStepStarted below uses the
        // same event name and adds a service field, so JavaScript can tell a scenario start from a
        // step start by whether service is present.
        @Override
        public void onScenarioStarted() {
            WritableMap map = Arguments.createMap();
            Log.i("ss","ScenarioStarted");
            map.putBoolean("success",true);
            map.putString("status","started");
            RNNativeEqualOneLibraryModule.sendEvent(getReactInstanceManager().getCurrentReactContext(),"onOcmStarted",map);


        }

        // Emits onOcmFinished before calling finish(), so the event is sent before the activity
        // starts to close. finish() only asks the system to close the activity, and this method
        // then returns normally.
        @Override
        public void onScenarioFinished() {

            Log.i("ss","ScenarioFinished");
            WritableMap map = Arguments.createMap();
            map.putBoolean("success",true);
            map.putString("status","finished");
            RNNativeEqualOneLibraryModule.sendEvent(getReactInstanceManager().getCurrentReactContext(),"onOcmFinished",map);
            finish();
        }

        // Shares the onOcmFinished event with the finished case; success false and status
        // "canceled" tell them apart. The log text reuses the ScenarioFinished wording, so logcat
        // alone does not show which of the two ran.
        @Override
        public void onScenarioCanceled() {

            Log.i("ss","ScenarioFinished");
            WritableMap map = Arguments.createMap();
            map.putBoolean("success",false);
            map.putString("status","canceled");
            RNNativeEqualOneLibraryModule.sendEvent(getReactInstanceManager().getCurrentReactContext(),"onOcmFinished",map);
            finish();
        }

        // The service comes from pInfoStep.getCurrentStep() and is turned into text by string
        // concatenation, so a null service becomes the text "null" instead of an exception; a null
        // current step would still throw.
        @Override
        public void onStepStarted(EQOnClickInfoStep pInfoStep) {
            Log.i("ss","ScenarioStarted");
            WritableMap map = Arguments.createMap();
            map.putBoolean("success",true);
            map.putString("status","started");
            map.putString("service",""+pInfoStep.getCurrentStep().getService());
            RNNativeEqualOneLibraryModule.sendEvent(getReactInstanceManager().getCurrentReactContext(),"onOcmStarted",map);
        }


        // Steps with no result data return early and send no event. For the rest, one params map
        // first gets the common location, status and service fields. A switch on the service name
        // then casts pCommonData to the matching KPI class and adds that service's fields. The map
        // is sent once, under onStepFinished, after the switch. Services with no case still
        // produce an event that holds only the common fields.
        @Override
        public void onStepFinished(EQOnClickInfoStep pInfoStep, @Nullable EQCommonData pCommonData) {
            if (pCommonData == null) {
                return;
            }

            // name() of the service enum is the switch key, so each case label below must match an
            // enum constant name exactly.
            String serviceName = pCommonData.getService().name();
            if (serviceName == null) {
                return;
            }

            // Coordinates default to 0.0 and the address to null when the data has no location.
            // The service cases read the location again with their own defaults and send it under
            // their own keys.
            Double mLongitude = 0.0;
            Double mLatitude = 0.0;
            String address = null;
            if (pCommonData.getLocation()!=null)
            {
                mLongitude= pCommonData.getLocation().getLongitude();
                mLatitude=pCommonData.getLocation().getLatitude();
                address = pCommonData.getLocation().getAddress();

            }
            WritableMap params = Arguments.createMap();
            // putDouble takes a primitive, so a location that reports a null longitude or latitude
            // would throw on unboxing here.
            params.putDouble("mLongitude", mLongitude);
            params.putDouble("mLatitude", mLatitude);
            params.putString("mAddress", address);
            params.putString("status","finished");
            params.putString("service",""+serviceName);

            // Each case reads the start and end radio snapshots, SIM slot and location of its own
            // KPI type. It writes the radio fields under shared keys such as mApnStart and
            // mTacEnd, so JavaScript reads them the same way for every service. The
            // service-specific figures and the latitude and longitude keys carry a per-service
            // prefix.
            switch (serviceName) {
                case "SCORING": {

                    // The cast assumes a SCORING service comes with a ScoringKpi; any other class
                    // here throws ClassCastException, and no onStepFinished event is sent for that
                    // step.
                    ScoringKpi scoringKpi = (ScoringKpi) pCommonData;

                    String simslot1="-";
                    String termination="Unknown";
                    String scoreModuleName="Unknown";
                    // Assigning to an int unboxes the module id, so a finished scoring KPI must
                    // carry one; the id later selects the readable module label.
                    int  scoreModuleId =scoringKpi.getMscoreModule();
                    Float MOS = scoringKpi.getMeanOpinionScore();
                    Double avgThp = scoringKpi.getAvgThroughput();
                    Double maxThp = scoringKpi.getMaxThroughput();
                    // RTT minimum and average jitter are the only figures here with a null
                    // fallback, sending 0 when the KPI has none. MOS and both throughput values
                    // are passed to putDouble unguarded, so they must be present.
                    int latencyMin = scoringKpi.getRTTMinimum() !=null ? scoringKpi.getRTTMinimum() : 0;
                    int jitterAvg = scoringKpi.getAverageJitter()!=null ? scoringKpi.getAverageJitter() : 0;
                    int  code = scoringKpi.getTerminationCode();
                    params.putInt("mScoreModule", scoreModuleId);
                    params.putDouble("mMos", MOS);
                    params.putDouble("mScoreMaxThp", maxThp);
                    params.putDouble("mScoreAvgThp", avgThp);
                    params.putInt("mScoreMinLatency", latencyMin);
                    params.putInt("mScoreAvgJitter", jitterAvg);

                    /*************************************************START*************************************************/
                    String operatorName= scoringKpi.getRadioInfoStart().getOperatorName();
                    // Each read below calls getRadioInfoStart() again. The start snapshot, its
                    // network technology, and its data and network states must all be non-null,
                    // because name() is called on each of them. tac and lacstart both come from
                    // getLac(), so mTacStart and mLacStart carry the same value.
                    String apn= scoringKpi.getRadioInfoStart().getApn();
                    String networkTechnology= scoringKpi.getRadioInfoStart().getNetworkTechnology().name();
                    String bandLabel= scoringKpi.getRadioInfoStart().getBandLabel();
                    int band= scoringKpi.getRadioInfoStart().getBand();
                    int earFcn= scoringKpi.getRadioInfoStart().getEarfcn();
                    int eNodeB= scoringKpi.getRadioInfoStart().getENodeB();
                    int tac= scoringKpi.getRadioInfoStart().getLac();
                    int pci= scoringKpi.getRadioInfoStart().getPci();
                    int rnc= scoringKpi.getRadioInfoStart().getRnc();
                    int psc= scoringKpi.getRadioInfoStart().getPsc();
                    int lacstart= scoringKpi.getRadioInfoStart().getLac();
                    int cellIdstart= scoringKpi.getRadioInfoStart().getCellId();
                    int ci= scoringKpi.getRadioInfoStart().getCi();
                    int distanceFromCell= scoringKpi.getRadioInfoStart().getDistanceFromCell();
                    int servedSignal= scoringKpi.getRadioInfoStart().getServedSignal();
                    int servedQuality= scoringKpi.getRadioInfoStart().getServedQuality();
                    Double snr= scoringKpi.getRadioInfoStart().getSnr();
                    int rssi = scoringKpi.getRadioInfoStart().getRssi();
                    int cqi = scoringKpi.getRadioInfoStart().getCqi();
                    EQDataStatus dataState = scoringKpi.getRadioInfoStart().getDataState();
                    EQNetworkStatus netState = scoringKpi.getRadioInfoStart().getNetState();
                    /**************************************************END**************************************************/
                    String operatorNameEnd= scoringKpi.getRadioInfoEnd().getOperatorName();
                    // The end snapshot is read field by field in the same order as the start one,
                    // and its values go to the keys ending in End.
                    String apnEnd= scoringKpi.getRadioInfoEnd().getApn();
                    String networkTechnologyEnd= scoringKpi.getRadioInfoEnd().getNetworkTechnology().name();
                    String bandLabelEnd= scoringKpi.getRadioInfoEnd().getBandLabel();
                    int bandEnd= scoringKpi.getRadioInfoEnd().getBand();
                    int earFcnEnd= scoringKpi.getRadioInfoEnd().getEarfcn();
                    int eNodeBEnd= scoringKpi.getRadioInfoEnd().getENodeB();
                    int tacEnd= scoringKpi.getRadioInfoEnd().getLac();
                    int pciEnd= scoringKpi.getRadioInfoEnd().getPci();
                    int rncEnd= scoringKpi.getRadioInfoEnd().getRnc();
                    int pscEnd= scoringKpi.getRadioInfoEnd().getPsc();
                    int lacEnd= scoringKpi.getRadioInfoEnd().getLac();
                    int cellIdEnd= scoringKpi.getRadioInfoEnd().getCellId();
                    int ciEnd= scoringKpi.getRadioInfoEnd().getCi();
                    int distanceFromCellEnd= scoringKpi.getRadioInfoEnd().getDistanceFromCell();
                    int servedSignalEnd= scoringKpi.getRadioInfoEnd().getServedSignal();
                    int servedQualityEnd= scoringKpi.getRadioInfoEnd().getServedQuality();
                    Double snrEnd= scoringKpi.getRadioInfoEnd().getSnr();
                    int rssiEnd = scoringKpi.getRadioInfoEnd().getRssi();
                    int cqiEnd = scoringKpi.getRadioInfoEnd().getCqi();
                    EQDataStatus dataStateEnd = scoringKpi.getRadioInfoEnd().getDataState();
                    EQNetworkStatus netStateEnd = scoringKpi.getRadioInfoEnd().getNetState();


                    // 999 is used when getSimInfos() is null, and it falls to the default label.
                    // Slot labels count from one: slot 0 becomes "SIM Slot-1", 1 becomes "SIM
                    // Slot-2", 2 becomes "SIM Slot-3", and 999 or any other number becomes "N/A".
                    // Both the label and the raw number are sent, as mSIMslot1 and mSIMslot.
                    int simSlotIdDownload =scoringKpi.getSimInfos()==null?999:scoringKpi.getSimInfos().getSlotNumber();
                    switch(simSlotIdDownload) {
                        case 0:
                            simslot1 = "SIM Slot-1";
                            break;
                        case 1:
                            simslot1 = "SIM Slot-2";
                            break;
                        case 2:
                            simslot1 = "SIM Slot-3";
                            break;
                        default:
                            simslot1 = "N/A";
                            break;
                    }

                    // Scoring keeps its own copy of the location, with an empty-string address
                    // default, sent as mScoreLat, mScoreLong and mScoreAddress next to the common
                    // mLatitude and mLongitude fields.
                    Double scorinfLongitute = 0.0;
                    Double scoringLatitude = 0.0;
                    String scoringAddress = "";
                    if (scoringKpi.getLocation()!=null)
                    {
                        scorinfLongitute = scoringKpi.getLocation().getLongitude();
                        scoringLatitude = scoringKpi.getLocation().getLatitude();
                        scoringAddress = scoringKpi.getLocation().getAddress();
                    }


                    scoringKpi.getFormattedKpi();
                    // Maps the module id to the label sent as mScoreModuleLabel; for example, id 3
                    // gives "Scoring Network", while 0, negative ids and ids above 6 give
                    // "Unknown".
                    switch (scoreModuleId) {
                        case 1:
                            scoreModuleName = "Scoring Game (Customizable Scoring module)";
                            break;
                        case 2:
                            scoreModuleName = "Scoring VoIP/ VoLTE";
                            break;
                        case 3:
                            scoreModuleName = "Scoring Network";
                            break;
                        case 4:
                            scoreModuleName = "Scoring Video Streaming (Youtube - mHD Video)";
                            break;
                        case 5:
                            scoreModuleName = "Scoring Live TV (TV Streaming)";
                            break;
                        case 6:
                            scoreModuleName = "Scoring Web";
                            break;
                        default:
                            scoreModuleName = "Unknown";
                    }

                    // Code 1 is the only code that yields "Success", and that label alone makes
                    // the success flag true further down. In this scoring switch, code 0 keeps the
                    // initial "Unknown" label, -1 gives "N/A", 2 to 5 give the named outcomes, and
                    // unlisted codes give "-".
                    switch (code) {
                        case 1:
                            termination = "Success";
                            break;
                        case 2:
                            termination = "Failure";
                            break;
                        case 3:
                            termination = "Drop";
                            break;
                        case 4:
                            termination = "Timeout";
                            break;
                        case 5:
                            termination = "Canceled";
                            break;
                        case -1:
                            termination = "N/A";
                            break;
                        case 0:
                            break;
                        default:
                            termination = "-";
                            break;
                    }


                    // The multi-line summary is assembled from the same module, MOS, throughput,
                    // latency, jitter and termination values that params receives as separate
                    // keys.
                    final String MSCORE_CATEGORY = "==========mScore Scoring Test==========\n";
                    final String NEWLINE = "\n";
                    String scoringTermination_status = MSCORE_CATEGORY +
                            "mScore Module ID= " + scoreModuleId +
                            NEWLINE + "mScore Module Name= " + scoreModuleName +
                            NEWLINE + "Mean Opinion Score= " + MOS +
                            NEWLINE + "Throughput Maximum [Kbps]= " + maxThp +
                            NEWLINE + "Throughput Average [Kbps]= " + avgThp +
                            NEWLINE + "Minimum Latency [ms]= " + latencyMin +
                            NEWLINE + "Average Jitter [ms]= " + jitterAvg +
                            NEWLINE + "Termination Status= " + termination;

                    /***************** For mScore bundle *******************/
                    params.putString("mScoreModuleLabel",scoreModuleName);
                    // terminationStatus holds the label text, and the success flag below is
                    // derived from that text by a case-insensitive comparison with "Success".
                    params.putString("terminationStatus",termination);

                    params.putString("mApnStart",apn);
                    params.putString("mBandLabelStart",bandLabel);
                    params.putString("mOperatorNameStart",operatorName);
                    params.putString("mScoreAddress",scoringAddress);
                    params.putString("mSIMslot1",simslot1);
                    params.putInt("mSIMslot",simSlotIdDownload);
                    params.putString("mTechnoStart",networkTechnology);
                    params.putInt("mBandStart",band);
                    params.putInt("mCellIdStart",cellIdstart);
                    params.putInt("mCIStart",ci);
                    params.putInt("mCqiStart",cqi);
                    params.putInt("mDistanceStart",distanceFromCell);
                    // name() is called on both status enums, so a null data or network state in
                    // the start snapshot throws here instead of sending an empty value; the End
                    // keys follow the same rule.
                    params.putString("mDataStatusStart",dataState.name());
                    params.putString("mNetStatusStart",netState.name());
                    params.putInt("mEarfcnStart",earFcn);
                    params.putInt("mEnbStart",eNodeB);
                    params.putInt("mLacStart",lacstart);
                    params.putInt("mPciStart",pci);
                    params.putInt("mPscStart",psc);
                    params.putInt("mRncStart",rnc);
                    params.putInt("mRssiStart",rssi);
                    params.putDouble("mScoreLat",scoringLatitude);
                    params.putDouble("mScoreLong",scorinfLongitute);
                    params.putInt("mSignalQualityStart",servedQuality);
                    params.putInt("mSignalStrengthStart",servedSignal);
                    params.putDouble("mSnrStart",snr);
                    params.putInt("mTacStart",tac);

                    params.putString("mApnEnd",apnEnd);
                    params.putString("mBandLabelEnd",bandLabelEnd);
                    params.putString("mOperatorNameEnd",operatorNameEnd);
                    params.putString("mTechnoEnd",networkTechnologyEnd);
                    params.putInt("mBandEnd",bandEnd);
                    params.putInt("mCellIdEnd",cellIdEnd);
                    params.putInt("mCIEnd",ciEnd);
                    params.putInt("mCqiEnd",cqiEnd);
                    params.putInt("mDistanceEnd",distanceFromCellEnd);
                    params.putString("mDataStatusEnd",dataStateEnd.name());
                    params.putString("mNetStatusEnd",netStateEnd.name());
                    params.putInt("mEarfcnEnd",earFcnEnd);
                    params.putInt("mEnbEnd",eNodeBEnd);
                    params.putInt("mLacEnd",lacEnd);
                    params.putInt("mPciEnd",pciEnd);
                    params.putInt("mPscEnd",pscEnd);
                    params.putInt("mRncEnd",rncEnd);
                    params.putInt("mRssiEnd",rssiEnd);
                    params.putInt("mSignalQualityEnd",servedQualityEnd);
                    params.putInt("mSignalStrengthEnd",servedSignalEnd);
                    params.putDouble("mSnrEnd",snrEnd);
                    params.putInt("mTacEnd",tacEnd);

                    // success is true only for termination code 1; every other code, unknown ones
                    // included, sends false.
                    params.putBoolean("success",(termination.equalsIgnoreCase("Success")?true:false));

                    break;
                }

                // Follows the scoring layout with shooter-prefixed figure keys; the cast requires
                // a ShooterKpi whenever the service is SHOOTER.
                case "SHOOTER": {
                    ShooterKpi shooterKpi = (ShooterKpi) pCommonData;

                    /*************************************************START*************************************************/
                    String operatorNameShooter= shooterKpi.getRadioInfoStart().getOperatorName();
                    // The start snapshot fields are read as in the scoring case, including
                    // getLac() for both the tac and lac values.
                    String apnShooter= shooterKpi.getRadioInfoStart().getApn();
                    String networkTechnologyShooter= shooterKpi.getRadioInfoStart().getNetworkTechnology().name();
                    String bandLabelShooter= shooterKpi.getRadioInfoStart().getBandLabel();
                    int bandShooter= shooterKpi.getRadioInfoStart().getBand();
                    int earFcnShooter= shooterKpi.getRadioInfoStart().getEarfcn();
                    int eNodeBShooter= shooterKpi.getRadioInfoStart().getENodeB();
                    int tacShooter= shooterKpi.getRadioInfoStart().getLac();
                    int pciShooter= shooterKpi.getRadioInfoStart().getPci();
                    int rncShooter= shooterKpi.getRadioInfoStart().getRnc();
                    int pscShooter= shooterKpi.getRadioInfoStart().getPsc();
                    int lacstartShooter= shooterKpi.getRadioInfoStart().getLac();
                    int cellIdstartShooter= shooterKpi.getRadioInfoStart().getCellId();
                    int ciShooter= shooterKpi.getRadioInfoStart().getCi();
                    int distanceFromCellShooter= shooterKpi.getRadioInfoStart().getDistanceFromCell();
                    int servedSignalShooter= shooterKpi.getRadioInfoStart().getServedSignal();
                    int servedQualityShooter= shooterKpi.getRadioInfoStart().getServedQuality();
                    Double snrShooter= shooterKpi.getRadioInfoStart().getSnr();
                    int rssiShooter = shooterKpi.getRadioInfoStart().getRssi();
                    int cqiShooter = shooterKpi.getRadioInfoStart().getCqi();
                    EQDataStatus dataStateShooter = shooterKpi.getRadioInfoStart().getDataState();
                    EQNetworkStatus netStateShooter = shooterKpi.getRadioInfoStart().getNetState();
                    /**************************************************END**************************************************/
                    String operatorNameEndShooter= shooterKpi.getRadioInfoEnd().getOperatorName();
                    // The end snapshot mirrors the start reads, and its values are sent under the
                    // End keys.
                    String apnEndShooter= shooterKpi.getRadioInfoEnd().getApn();
                    String networkTechnologyEndShooter= shooterKpi.getRadioInfoEnd().getNetworkTechnology().name();
                    String bandLabelEndShooter= shooterKpi.getRadioInfoEnd().getBandLabel();
                    int bandEndShooter= shooterKpi.getRadioInfoEnd().getBand();
                    int earFcnEndShooter= shooterKpi.getRadioInfoEnd().getEarfcn();
                    int eNodeBEndShooter= shooterKpi.getRadioInfoEnd().getENodeB();
                    int tacEndShooter= shooterKpi.getRadioInfoEnd().getLac();
                    int pciEndShooter= shooterKpi.getRadioInfoEnd().getPci();
                    int rncEndShooter= shooterKpi.getRadioInfoEnd().getRnc();
                    int pscEndShooter= shooterKpi.getRadioInfoEnd().getPsc();
                    int lacEndShooter= shooterKpi.getRadioInfoEnd().getLac();
                    int cellIdEndShooter= shooterKpi.getRadioInfoEnd().getCellId();
                    int ciEndShooter= shooterKpi.getRadioInfoEnd().getCi();
                    int distanceFromCellEndShooter= shooterKpi.getRadioInfoEnd().getDistanceFromCell();
                    int servedSignalEndShooter= shooterKpi.getRadioInfoEnd().getServedSignal();
                    int servedQualityEndShooter= shooterKpi.getRadioInfoEnd().getServedQuality();
                    Double snrEndShooter= shooterKpi.getRadioInfoEnd().getSnr();
                    int rssiEndShooter = shooterKpi.getRadioInfoEnd().getRssi();
                    int cqiEndShooter = shooterKpi.getRadioInfoEnd().getCqi();
                    EQDataStatus dataStateEndShooter = shooterKpi.getRadioInfoEnd().getDataState();
                    EQNetworkStatus netStateEndShooter = shooterKpi.getRadioInfoEnd().getNetState();

                    // The SIM rule is the same as for scoring: 999 when there is no SIM info,
                    // labels that count from one for slots 0 to 2, and "N/A" for anything else.
                    int simSlotIdShooter = shooterKpi.getSimInfos()==null?999:shooterKpi.getSimInfos().getSlotNumber();
                    String simslot1_shooter;
                    switch(simSlotIdShooter) {
                        case 0:
                            simslot1_shooter = "SIM Slot-1";
                            break;
                        case 1:
                            simslot1_shooter = "SIM Slot-2";
                            break;
                        case 2:
                            simslot1_shooter = "SIM Slot-3";
                            break;
                        default:
                            simslot1_shooter = "N/A";
                            break;
                    }


                    final String SHOOTER_CATEGORY = "==========mScore Shooter Test==========\n";
                    final String NEWLINE_SHOOTER = "\n";


                    // Location defaults here are 0.0 and an empty address. With a location
                    // present, all three are replaced and sent as mShooterLat, mShooterLong and
                    // mShooterAddress.
                    Double lat_shooter = 0.0;
                    Double longi_shooter = 0.0;
                    String address_shooter = "";
                    if (shooterKpi.getLocation()!=null)
                    {
                        longi_shooter= shooterKpi.getLocation().getLongitude();
                        lat_shooter=shooterKpi.getLocation().getLatitude();
                        address_shooter = shooterKpi.getLocation().getAddress();
                    }
                    String termination_shooter = "Unknown";
                    Double avgThp_shooter = shooterKpi.getAvgThroughput();
                    Double maxThp_shooter = shooterKpi.getMaxThroughput();
                    shooterKpi.getMinThroughput();
                    // As in scoring, only RTT minimum and average jitter get a 0 fallback when
                    // missing; both throughput values go to putDouble unguarded.
                    int latencyMin_shooter = shooterKpi.getRTTMinimum() !=null ? shooterKpi.getRTTMinimum() : 0;
                    int jitterAvg_shooter = shooterKpi.getAverageJitter()!=null ? shooterKpi.getAverageJitter() : 0;
                    int  code_shooter = shooterKpi.getTerminationCode();
                    int  direction = shooterKpi.getDirection();
                    String shooterDirection = "N/A";

                    // Unlike the scoring switch, code 0 sets "Unknown" explicitly here; the
                    // resulting label is the same.
                    switch (code_shooter) {
                        case 1:
                            termination_shooter = "Success";
                            break;
                        case 2:
                            termination_shooter = "Failure";
                            break;
                        case 3:
                            termination_shooter = "Drop";
                            break;
                        case 4:
                            termination_shooter = "Timeout";
                            break;
                        case 5:
                            termination_shooter = "Canceled";
                            break;
                        case -1:
                            termination_shooter = "N/A";
                            break;
                        case 0:
                            termination_shooter = "Unknown";
                            break;
                        default:
                            termination_shooter = "-";
                            break;
                    }

                    // Direction 1 becomes "UPLOAD", 2 becomes "DOWNLOAD", 0 becomes "Unknown", and
                    // any other code keeps "N/A"; the label is sent as thpDirection and also
                    // appears in the summary header.
                    switch (direction) {
                        case 0:
                            shooterDirection = "Unknown";
                            break;
                        case 1:
                            shooterDirection = "UPLOAD";
                            break;
                        case 2:
                            shooterDirection = "DOWNLOAD";
                            break;
                        default:
                            shooterDirection = "N/A";

                    }
                    params.putString("thpDirection", shooterDirection);


                    // The header embeds the direction label, so for direction 2 the second line
                    // reads "mScore Shooter Test [DOWNLOAD ]". The whole summary is written to
                    // logcat under the INFO-OCM tag.
                    String shooter_termination_status = SHOOTER_CATEGORY +
                            "mScore Shooter Test ["+ shooterDirection +" ]"+
                            NEWLINE_SHOOTER + "Throughput Maximum [Kbps]= " + maxThp_shooter +
                            NEWLINE_SHOOTER + "Throughput Average [Kbps]= " + avgThp_shooter +
                            NEWLINE_SHOOTER + "Minimum Latency [ms]= " + latencyMin_shooter +
                            NEWLINE_SHOOTER + "Average Jitter [ms]= " + jitterAvg_shooter +
                            NEWLINE_SHOOTER + "Termination Status= " + termination_shooter;

                    Log.i("INFO-OCM", shooter_termination_status);

                    /***************** For shooter bundle *******************/


                    params.putDouble("mShooterMaxThp",maxThp_shooter);
                    params.putDouble("mShooterAvgThp",avgThp_shooter);
                    // The int latency is widened to double by putDouble, while jitter stays an int
                    // through putInt.
                    params.putDouble("mShooterMinLatency",latencyMin_shooter);
                    params.putInt("mShooterAvgJitter",jitterAvg_shooter);
                    // The shooter termination label goes under mShooterStatus instead of the
                    // terminationStatus key that the other service cases use.
                    params.putString("mShooterStatus",termination_shooter);


                    params.putString("mApnStart",apnShooter);
                    params.putString("mBandLabelStart",bandLabelShooter);
                    params.putString("mOperatorNameStart",operatorNameShooter);
                    params.putString("mShooterAddress",address_shooter);
                    params.putString("mSIMslot1",simslot1_shooter);
                    params.putInt("mSIMslot",simSlotIdShooter);
                    params.putString("mTechnoStart",networkTechnologyShooter);
                    params.putInt("mBandStart",bandShooter);
                    params.putInt("mCellIdStart",cellIdstartShooter);
                    params.putInt("mCIStart",ciShooter);
                    params.putInt("mCqiStart",cqiShooter);
                    params.putInt("mDistanceStart",distanceFromCellShooter);
                    params.putString("mDataStatusStart",dataStateShooter.name());
                    params.putString("mNetStatusStart",netStateShooter.name());
                    params.putInt("mEarfcnStart",earFcnShooter);
                    params.putInt("mEnbStart",eNodeBShooter);
                    params.putInt("mLacStart",lacstartShooter);
                    params.putInt("mPciStart",pciShooter);
                    params.putInt("mPscStart",pscShooter);
                    params.putInt("mRncStart",rncShooter);
                    params.putInt("mRssiStart",rssiShooter);
                    params.putDouble("mShooterLat",lat_shooter);
                    params.putDouble("mShooterLong",longi_shooter);
                    params.putInt("mSignalQualityStart",servedQualityShooter);
                    params.putInt("mSignalStrengthStart",servedSignalShooter);
                    params.putDouble("mSnrStart",snrShooter);
                    params.putInt("mTacStart",tacShooter);

                    params.putString("mApnEnd",apnEndShooter);
                    params.putString("mBandLabelEnd",bandLabelEndShooter);
                    params.putString("mOperatorNameEnd",operatorNameEndShooter);
                    params.putString("mTechnoEnd",networkTechnologyEndShooter);
                    params.putInt("mBandEnd",bandEndShooter);
                    params.putInt("mCellIdEnd",cellIdEndShooter);
                    params.putInt("mCIEnd",ciEndShooter);
                    params.putInt("mCqiEnd",cqiEndShooter);
                    params.putInt("mDistanceEnd",distanceFromCellEndShooter);
                    params.putString("mDataStatusEnd",dataStateEndShooter.name());
                    params.putString("mNetStatusEnd",netStateEndShooter.name());
                    params.putInt("mEarfcnEnd",earFcnEndShooter);
                    params.putInt("mEnbEnd",eNodeBEndShooter);
                    params.putInt("mLacEnd",lacEndShooter);
                    params.putInt("mPciEnd",pciEndShooter);
                    params.putInt("mPscEnd",pscEndShooter);
                    params.putInt("mRncEnd",rncEndShooter);
                    params.putInt("mRssiEnd",rssiEndShooter);
                    params.putInt("mSignalQualityEnd",servedQualityEndShooter);
                    params.putInt("mSignalStrengthEnd",servedSignalEndShooter);
                    params.putDouble("mSnrEnd",snrEndShooter);
                    params.putInt("mTacEnd",tacEndShooter);


                    // success again depends only on the label being "Success", which comes from
                    // termination code 1 alone.
                    params.putBoolean("success",(termination_shooter.equalsIgnoreCase("Success")?true:false));

                    break;
                }

                // Casts to EQHttpKpi and reads URL, direction, latency, throughput, volume and
                // termination code. Latencies and volume are Long and throughputs are Double, and
                // all of them are later passed to putDouble, which unboxes them, so each must be
                // present.
                case "HTTP": {

                    EQHttpKpi httpKpi = (EQHttpKpi) pCommonData;
                    final String HTTP_CATEGORY = "==========HTTP Test==========\n";
                    final String NEWLINE_HTTP = "\n";

                    // getHttpKpiPart() must return non-null for this URL read.
                    String urlHTTP = httpKpi.getHttpKpiPart().getUrl();
                    int directionHTTP = httpKpi.getDirection();
                    String shooterDirectionHTTP = "";
                    Long minLatencyHTTP = httpKpi.getMinLatency();
                    Long avgLatencyHTTP = httpKpi.getAvgLatency();
                    Double maxThpHTTP = httpKpi.getMaxThroughput();
                    Double minThpHTTP = httpKpi.getMinThroughput();
                    Double avgThpHTTP = httpKpi.getAvgThroughput();
                    Long volHTTP = httpKpi.getVolume();
                    int  code_HTTP = httpKpi.getTerminationCode();
                    // termination and simslot1 start without values; each switch below that sets
                    // them has a default branch, so both are definitely assigned before they are
                    // used.
                    String termination;
                    String simslot1;

                    /*************************************************START*************************************************/

                    String operatorNameHTTP= httpKpi.getRadioInfoStart().getOperatorName();
                    // The HTTP start snapshot is read with the same fields and sent under the same
                    // key names as in the scoring and shooter cases.
                    String apnHTTP= httpKpi.getRadioInfoStart().getApn();
                    String networkTechnologyHTTP= httpKpi.getRadioInfoStart().getNetworkTechnology().name();
                    String bandLabelHTTP= httpKpi.getRadioInfoStart().getBandLabel();
                    int bandHTTP= httpKpi.getRadioInfoStart().getBand();
                    int earFcnHTTP= httpKpi.getRadioInfoStart().getEarfcn();
                    int eNodeBHTTP= httpKpi.getRadioInfoStart().getENodeB();
                    int tacHTTP= httpKpi.getRadioInfoStart().getLac();
                    int pciHTTP= httpKpi.getRadioInfoStart().getPci();
                    int rncHTTP= httpKpi.getRadioInfoStart().getRnc();
                    int pscHTTP= httpKpi.getRadioInfoStart().getPsc();
                    int lacstartHTTP= httpKpi.getRadioInfoStart().getLac();
                    int cellIdstartHTTP= httpKpi.getRadioInfoStart().getCellId();
                    int ciHTTP= httpKpi.getRadioInfoStart().getCi();
                    int distanceFromCellHTTP= httpKpi.getRadioInfoStart().getDistanceFromCell();
                    int servedSignalHTTP= httpKpi.getRadioInfoStart().getServedSignal();
                    int servedQualityHTTP= httpKpi.getRadioInfoStart().getServedQuality();
                    Double snrHTTP= httpKpi.getRadioInfoStart().getSnr();
                    int rssiHTTP = httpKpi.getRadioInfoStart().getRssi();
                    int cqiHTTP = httpKpi.getRadioInfoStart().getCqi();
                    EQDataStatus dataStateHTTP = httpKpi.getRadioInfoStart().getDataState();
                    EQNetworkStatus netStateHTTP = httpKpi.getRadioInfoStart().getNetState();
                    /**************************************************END**************************************************/
                    String operatorNameEndHTTP= httpKpi.getRadioInfoEnd().getOperatorName();
                    // End snapshot for the HTTP step, read in the same field order as the start
                    // reads above.
                    String apnEndHTTP= httpKpi.getRadioInfoEnd().getApn();
                    String networkTechnologyEndHTTP= httpKpi.getRadioInfoEnd().getNetworkTechnology().name();
                    String bandLabelEndHTTP= httpKpi.getRadioInfoEnd().getBandLabel();
                    int bandEndHTTP= httpKpi.getRadioInfoEnd().getBand();
                    int earFcnEndHTTP= httpKpi.getRadioInfoEnd().getEarfcn();
                    int eNodeBEndHTTP= httpKpi.getRadioInfoEnd().getENodeB();
                    int tacEndHTTP= httpKpi.getRadioInfoEnd().getLac();
                    int pciEndHTTP= httpKpi.getRadioInfoEnd().getPci();
                    int rncEndHTTP= httpKpi.getRadioInfoEnd().getRnc();
                    int pscEndHTTP= httpKpi.getRadioInfoEnd().getPsc();
                    int lacEndHTTP= httpKpi.getRadioInfoEnd().getLac();
                    int cellIdEndHTTP= httpKpi.getRadioInfoEnd().getCellId();
                    int ciEndHTTP= httpKpi.getRadioInfoEnd().getCi();
                    int distanceFromCellEndHTTP= httpKpi.getRadioInfoEnd().getDistanceFromCell();
                    int servedSignalEndHTTP= httpKpi.getRadioInfoEnd().getServedSignal();
                    int servedQualityEndHTTP= httpKpi.getRadioInfoEnd().getServedQuality();
                    Double snrEndHTTP= httpKpi.getRadioInfoEnd().getSnr();
                    int rssiEndHTTP = httpKpi.getRadioInfoEnd().getRssi();
                    int cqiEndHTTP = httpKpi.getRadioInfoEnd().getCqi();
                    EQDataStatus dataStateEndHTTP = httpKpi.getRadioInfoEnd().getDataState();
                    EQNetworkStatus netStateEndHTTP = httpKpi.getRadioInfoEnd().getNetState();


                    // For example, SIM info with slot number 1 gives mSIMslot 1 and mSIMslot1 "SIM
                    // Slot-2", and a missing SIM info gives 999 and "N/A".
                    int simSlotIdDownloadHTTP =httpKpi.getSimInfos()==null?999:httpKpi.getSimInfos().getSlotNumber();
                    switch(simSlotIdDownloadHTTP) {
                        case 0:
                            simslot1 = "SIM Slot-1";
                            break;
                        case 1:
                            simslot1 = "SIM Slot-2";
                            break;
                        case 2:
                            simslot1 = "SIM Slot-3";
                            break;
                        default:
                            simslot1 = "N/A";
                            break;
                    }

                    // Defaults of 0.0 and an empty address hold when the KPI has no location; the
                    // values go out as mHttpLat, mHttpLong and mHttpAddress.
                    Double httpLongitute = 0.0;
                    Double httpLatitude = 0.0;
                    String httpAddress = "";
                    if (httpKpi.getLocation()!=null)
                    {
                        httpLongitute = httpKpi.getLocation().getLongitude();
                        httpLatitude = httpKpi.getLocation().getLatitude();
                        httpAddress = httpKpi.getLocation().getAddress();
                    }

                    // The direction label starts as "-" and keeps it for any code other than 1, 2,
                    // -1 and 0, because the default branch assigns nothing. These labels use
                    // "Upload" and "Download", with different capitalisation from the shooter's
                    // thpDirection values.
                    shooterDirectionHTTP = "-";
                    httpKpi.getHttpKpiPart().getProtoDirection();
                    switch (directionHTTP) {
                        case 1:
                            shooterDirectionHTTP = "Upload";
                            break;
                        case 2:
                            shooterDirectionHTTP = "Download";
                            break;
                        case -1:
                            shooterDirectionHTTP = "N/A";
                            break;
                        case 0:
                            shooterDirectionHTTP = "Unknown";
                            break;
                        default:
                            break;
                    }

                    // The HTTP termination mapping matches the video and web cases: 0 gives
                    // "Unknown", -1 gives "N/A", 1 to 5 give the named outcomes, and anything else
                    // gives "-".
                    switch (code_HTTP) {
                        case 1:
                            termination = "Success";
                            break;
                        case 2:
                            termination = "Failure";
                            break;
                        case 3:
                            termination = "Drop";
                            break;
                        case 4:
                            termination = "Timeout";
                            break;
                        case 5:
                            termination = "Canceled";
                            break;
                        case -1:
                            termination = "N/A";
                            break;
                        case 0:
                           termination = "Unknown";
                            break;
                        default:
                            termination = "-";
                            break;
                    }


                     // Text form of the HTTP result, grouping the three throughput figures on one
                     // line and the two latency figures on another; the event itself carries them
                     // as separate keys.
                     String http_termination_status = HTTP_CATEGORY +
                            "URL= " + urlHTTP +
                            NEWLINE_HTTP + "Throughput Direction = " + shooterDirectionHTTP +
                            NEWLINE_HTTP + "Throughput [Kbps] { Maximum= " + maxThpHTTP + " | Average= " + avgThpHTTP + " | Minimum= " + minThpHTTP + " }" +
                            NEWLINE_HTTP + "Latency [ms] { Minimum= " + minLatencyHTTP + " | Average= " + avgLatencyHTTP + " }" +
                            NEWLINE_HTTP + "Volume Transferred [KBytes]= " + volHTTP +
                            NEWLINE_HTTP + "Termination Status= " + termination;

                    /***************** For HTTP bundle *******************/
                    params.putString("mHttpUrl",urlHTTP);
                    params.putString("mHttpDirLabel",shooterDirectionHTTP);
                    params.putDouble("mHttpMaxThp",maxThpHTTP);
                    params.putDouble("mHttpAvgThp",avgThpHTTP);
                    params.putDouble("mHttpMinThp",minThpHTTP);
                    // Minimum and average latency and the volume are Long values passed to
                    // putDouble, so JavaScript receives them as numbers, whereas the video case
                    // sends its volumes as strings.
                    params.putDouble("mHttpLatencyMin",minLatencyHTTP);
                    params.putDouble("mHttpAvgLatency",avgLatencyHTTP);
                    params.putDouble("mHttpVol",volHTTP);
                    params.putString("terminationStatus",termination);


                    params.putString("mApnStart",apnHTTP);
                    params.putString("mBandLabelStart",bandLabelHTTP);
                    params.putString("mOperatorNameStart",operatorNameHTTP);
                    params.putString("mHttpAddress",httpAddress);
                    params.putString("mSIMslot1",simslot1);
                    params.putInt("mSIMslot",simSlotIdDownloadHTTP);
                    params.putString("mTechnoStart",networkTechnologyHTTP);
                    params.putInt("mBandStart",bandHTTP);
                    params.putInt("mCellIdStart",cellIdstartHTTP);
                    params.putInt("mCIStart",ciHTTP);
                    params.putInt("mCqiStart",cqiHTTP);
                    params.putInt("mDistanceStart",distanceFromCellHTTP);
                    params.putString("mDataStatusStart",dataStateHTTP.name());
                    params.putString("mNetStatusStart",netStateHTTP.name());
                    params.putInt("mEarfcnStart",earFcnHTTP);
                    params.putInt("mEnbStart",eNodeBHTTP);
                    params.putInt("mLacStart",lacstartHTTP);
                    params.putInt("mPciStart",pciHTTP);
                    params.putInt("mPscStart",pscHTTP);
                    params.putInt("mRncStart",rncHTTP);
                    params.putInt("mRssiStart",rssiHTTP);
                    params.putDouble("mHttpLat",httpLatitude);
                    params.putDouble("mHttpLong",httpLongitute);
                    params.putInt("mSignalQualityStart",servedQualityHTTP);
                    params.putInt("mSignalStrengthStart",servedSignalHTTP);
                    params.putDouble("mSnrStart",snrHTTP);
                    params.putInt("mTacStart",tacHTTP);

                    params.putString("mApnEnd",apnEndHTTP);
                    params.putString("mBandLabelEnd",bandLabelEndHTTP);
                    params.putString("mOperatorNameEnd",operatorNameEndHTTP);
                    params.putString("mTechnoEnd",networkTechnologyEndHTTP);
                    params.putInt("mBandEnd",bandEndHTTP);
                    params.putInt("mCellIdEnd",cellIdEndHTTP);
                    params.putInt("mCIEnd",ciEndHTTP);
                    params.putInt("mCqiEnd",cqiEndHTTP);
                    params.putInt("mDistanceEnd",distanceFromCellEndHTTP);
                    params.putString("mDataStatusEnd",dataStateEndHTTP.name());
                    params.putString("mNetStatusEnd",netStateEndHTTP.name());
                    params.putInt("mEarfcnEnd",earFcnEndHTTP);
                    params.putInt("mEnbEnd",eNodeBEndHTTP);
                    params.putInt("mLacEnd",lacEndHTTP);
                    params.putInt("mPciEnd",pciEndHTTP);
                    params.putInt("mPscEnd",pscEndHTTP);
                    params.putInt("mRncEnd",rncEndHTTP);
                    params.putInt("mRssiEnd",rssiEndHTTP);
                    params.putInt("mSignalQualityEnd",servedQualityEndHTTP);
                    params.putInt("mSignalStrengthEnd",servedSignalEndHTTP);
                    params.putDouble("mSnrEnd",snrEndHTTP);
                    params.putInt("mTacEnd",tacEndHTTP);

                    // As in the other cases, success is true only when the termination code was 1.
                    params.putBoolean("success",(termination.equalsIgnoreCase("Success")?true:false));
                    break;
                }

                // Casts to EQVideoKpi. The id, buffering and reproduction maxima, quality code,
                // termination code, buffering times and count are read first. The three volumes
                // come from getVideoKpiPart(), which must therefore be non-null.
                case "VIDEO_STREAMING": {

                    EQVideoKpi eqVideoKpi = (EQVideoKpi) pCommonData;
                    String id = eqVideoKpi.getVideoId();
                    Double throughputMaxBufferingMBps = eqVideoKpi.getThroughputMaxBuffering();
                    Double throughputMaxReproductionMBps = eqVideoKpi.getThroughputMaxReproduction();
                    int videoQualityCode = eqVideoKpi.getVideoQuality();
                    int code_video = eqVideoKpi.getTerminationCode();
                    Long initBufferingTimeMillis = eqVideoKpi.getInitBufferingTime();
                    // The rebuffering time goes into a primitive long and the buffering count into
                    // an int, so those getters must not return null. Both values appear in the
                    // logged summary but are not put into params.
                    long bufferingTimeMillis = eqVideoKpi.getRebufferingTime();
                    int bufferingCount = eqVideoKpi.getBufferingCount();
                    eqVideoKpi.getVideoKpiPart().getProtoQualityStart().intValue();
                    eqVideoKpi.getVideoKpiPart().getProtoQualityEnd().intValue();
                    // videoQuality starts as "-" and keeps it for quality codes outside -1 to 6,
                    // because the quality switch further down has no default branch.
                    String videoQuality="-";
                    String termination;
                    String simslot1;


                    // The volumes stay boxed Long and are later passed through String.valueOf, so
                    // a missing volume is sent as the text "null" instead of throwing.
                    Long volVideo = eqVideoKpi.getVideoKpiPart().getVolume();
                    Long volBufferVideo = eqVideoKpi.getVideoKpiPart().getVolumeBuffering();
                    Long volReProductVideo = eqVideoKpi.getVideoKpiPart().getVolumeReproduction();


                    /*************************************************START*************************************************/
                    String operatorName= eqVideoKpi.getRadioInfoStart().getOperatorName();
                    // The video start snapshot uses the same field list and key names as the other
                    // services, with getLac() feeding both tac and lacstart.
                    String apn= eqVideoKpi.getRadioInfoStart().getApn();
                    String networkTechnology= eqVideoKpi.getRadioInfoStart().getNetworkTechnology().name();
                    String bandLabel= eqVideoKpi.getRadioInfoStart().getBandLabel();
                    int band= eqVideoKpi.getRadioInfoStart().getBand();
                    int earFcn= eqVideoKpi.getRadioInfoStart().getEarfcn();
                    int eNodeB= eqVideoKpi.getRadioInfoStart().getENodeB();
                    int tac= eqVideoKpi.getRadioInfoStart().getLac();
                    int pci= eqVideoKpi.getRadioInfoStart().getPci();
                    int rnc= eqVideoKpi.getRadioInfoStart().getRnc();
                    int psc= eqVideoKpi.getRadioInfoStart().getPsc();
                    int lacstart= eqVideoKpi.getRadioInfoStart().getLac();
                    int cellIdstart= eqVideoKpi.getRadioInfoStart().getCellId();
                    int ci= eqVideoKpi.getRadioInfoStart().getCi();
                    int distanceFromCell= eqVideoKpi.getRadioInfoStart().getDistanceFromCell();
                    int servedSignal= eqVideoKpi.getRadioInfoStart().getServedSignal();
                    int servedQuality= eqVideoKpi.getRadioInfoStart().getServedQuality();
                    Double snr= eqVideoKpi.getRadioInfoStart().getSnr();
                    int rssi = eqVideoKpi.getRadioInfoStart().getRssi();
                    int cqi = eqVideoKpi.getRadioInfoStart().getCqi();
                    EQDataStatus dataState = eqVideoKpi.getRadioInfoStart().getDataState();
                    EQNetworkStatus netState = eqVideoKpi.getRadioInfoStart().getNetState();
                    /**************************************************END**************************************************/
                    String operatorNameEnd= eqVideoKpi.getRadioInfoEnd().getOperatorName();
                    // The end snapshot is read in the same order, and each value goes to the
                    // matching End key.
                    String apnEnd= eqVideoKpi.getRadioInfoEnd().getApn();
                    String networkTechnologyEnd= eqVideoKpi.getRadioInfoEnd().getNetworkTechnology().name();
                    String bandLabelEnd= eqVideoKpi.getRadioInfoEnd().getBandLabel();
                    int bandEnd= eqVideoKpi.getRadioInfoEnd().getBand();
                    int earFcnEnd= eqVideoKpi.getRadioInfoEnd().getEarfcn();
                    int eNodeBEnd= eqVideoKpi.getRadioInfoEnd().getENodeB();
                    int tacEnd= eqVideoKpi.getRadioInfoEnd().getLac();
                    int pciEnd= eqVideoKpi.getRadioInfoEnd().getPci();
                    int rncEnd= eqVideoKpi.getRadioInfoEnd().getRnc();
                    int pscEnd= eqVideoKpi.getRadioInfoEnd().getPsc();
                    int lacEnd= eqVideoKpi.getRadioInfoEnd().getLac();
                    int cellIdEnd= eqVideoKpi.getRadioInfoEnd().getCellId();
                    int ciEnd= eqVideoKpi.getRadioInfoEnd().getCi();
                    int distanceFromCellEnd= eqVideoKpi.getRadioInfoEnd().getDistanceFromCell();
                    int servedSignalEnd= eqVideoKpi.getRadioInfoEnd().getServedSignal();
                    int servedQualityEnd= eqVideoKpi.getRadioInfoEnd().getServedQuality();
                    Double snrEnd= eqVideoKpi.getRadioInfoEnd().getSnr();
                    int rssiEnd = eqVideoKpi.getRadioInfoEnd().getRssi();
                    int cqiEnd = eqVideoKpi.getRadioInfoEnd().getCqi();
                    EQDataStatus dataStateEnd = eqVideoKpi.getRadioInfoEnd().getDataState();
                    EQNetworkStatus netStateEnd = eqVideoKpi.getRadioInfoEnd().getNetState();


                    // The same SIM slot mapping as the other cases; 999 when there is no SIM info,
                    // which is sent as mSIMslot together with the "N/A" label.
                    int simSlotId =eqVideoKpi.getSimInfos()==null?999:eqVideoKpi.getSimInfos().getSlotNumber();
                    switch(simSlotId) {
                        case 0:
                            simslot1 = "SIM Slot-1";
                            break;
                        case 1:
                            simslot1 = "SIM Slot-2";
                            break;
                        case 2:
                            simslot1 = "SIM Slot-3";
                            break;
                        default:
                            simslot1 = "N/A";
                            break;
                    }

                    // Video location defaults to 0.0 and an empty address and is sent as
                    // mVideoLat, mVideoLong and mVideoAddress.
                    Double videoLongitute = 0.0;
                    Double videoLatitude = 0.0;
                    String videoAddress = "";
                    if (eqVideoKpi.getLocation()!=null)
                    {
                        videoLongitute = eqVideoKpi.getLocation().getLongitude();
                        videoLatitude = eqVideoKpi.getLocation().getLatitude();
                        videoAddress = eqVideoKpi.getLocation().getAddress();
                    }

                    // Termination label for the video step; only code 1 leads to a true success
                    // flag below.
                    switch (code_video) {
                        case 1:
                            termination = "Success";
                            break;
                        case 2:
                            termination = "Failure";
                            break;
                        case 3:
                            termination = "Drop";
                            break;
                        case 4:
                            termination = "Timeout";
                            break;
                        case 5:
                            termination = "Canceled";
                            break;
                        case -1:
                            termination = "N/A";
                            break;
                        case 0:
                            termination = "Unknown";
                            break;
                        default:
                            termination = "-";
                            break;
                    }

                    // Quality codes map to resolution labels, for example 3 to "480p" and 6 to
                    // "4K", with 0 giving "Unknown" and -1 giving "N/A"; the label is sent as
                    // mVideoQuality.
                    switch (videoQualityCode) {
                        case 0:
                            videoQuality = "Unknown";
                            break;
                        case 1:
                            videoQuality = "240p";
                            break;
                        case 2:
                            videoQuality = "360p";
                            break;
                        case 3:
                            videoQuality = "480p";
                            break;
                        case 4:
                            videoQuality = "720p";
                            break;
                        case 5:
                            videoQuality = "1080";
                            break;
                        case 6:
                            videoQuality = "4K";
                            break;
                        case -1:
                            videoQuality = "N/A";
                            break;
                    }


                    final String VIDEO_STREAMING_CATEGORY = "==========Video Streaming Test==========\n";
                    final String NEWLINE_VIDEO = "\n";
                    String videoTermination_status = VIDEO_STREAMING_CATEGORY +
                            "Video ID= " + id +
                            NEWLINE_VIDEO + "Buffering Throughput Max= " + throughputMaxBufferingMBps +
                            NEWLINE_VIDEO + "Reproduction Throughput Max= " + throughputMaxReproductionMBps +
                            NEWLINE_VIDEO + "Initial Buffering Time= " + initBufferingTimeMillis +
                            NEWLINE_VIDEO + "Rebuffering Time= " + bufferingTimeMillis +
                            NEWLINE_VIDEO + "Buffering Count= " + bufferingCount +
                            NEWLINE_VIDEO + "Video Quality= " + videoQuality+
                            NEWLINE_VIDEO + "Volume= " + volVideo+
                            NEWLINE_VIDEO + "Volume Buffering= " + volBufferVideo +
                            NEWLINE_VIDEO + "Volume Reproduction= " + volReProductVideo+
                            NEWLINE_VIDEO + "Termination Status= " + termination;

                    // The video summary goes to logcat under INFO-OCM and includes the rebuffering
                    // time and buffering count that params does not carry.
                    Log.i("INFO-OCM", videoTermination_status);

                    params.putString("mVidId",id);
                    params.putDouble("mThpBufferMax",throughputMaxBufferingMBps);
                    params.putDouble("mThpReProductMax",throughputMaxReproductionMBps);
                    // initBufferingTimeMillis is a Long that is unboxed and widened to double, so
                    // a null initial buffering time throws here; the two throughput maxima above
                    // it are unboxed the same way.
                    params.putDouble("mInitBufferTime",initBufferingTimeMillis);
                    params.putString("mVideoQuality",videoQuality);
                    // The three volumes are sent as strings, in the same style as the
                    // byteTransferred values of the progress events.
                    params.putString("mVol",String.valueOf(volVideo));
                    params.putString("mBufferVol",String.valueOf(volBufferVideo));
                    params.putString("mReProductVol",String.valueOf(volReProductVideo));
                    params.putString("terminationStatus",termination);

                    params.putString("mApnStart",apn);
                    params.putString("mBandLabelStart",bandLabel);
                    params.putString("mOperatorNameStart",operatorName);
                    params.putString("mVideoAddress",videoAddress);
                    params.putString("mSIMslot1",simslot1);
                    params.putInt("mSIMslot",simSlotId);
                    params.putString("mTechnoStart",networkTechnology);
                    params.putInt("mBandStart",band);
                    params.putInt("mCellIdStart",cellIdstart);
                    params.putInt("mCIStart",ci);
                    params.putInt("mCqiStart",cqi);
                    params.putInt("mDistanceStart",distanceFromCell);
                    params.putString("mDataStatusStart",dataState.name());
                    params.putString("mNetStatusStart",netState.name());
                    params.putInt("mEarfcnStart",earFcn);
                    params.putInt("mEnbStart",eNodeB);
                    params.putInt("mLacStart",lacstart);
                    params.putInt("mPciStart",pci);
                    params.putInt("mPscStart",psc);
                    params.putInt("mRncStart",rnc);
                    params.putInt("mRssiStart",rssi);
                    params.putDouble("mVideoLat",videoLatitude);
                    params.putDouble("mVideoLong",videoLongitute);
                    params.putInt("mSignalQualityStart",servedQuality);
                    params.putInt("mSignalStrengthStart",servedSignal);
                    params.putDouble("mSnrStart",snr);
                    params.putInt("mTacStart",tac);

                    params.putString("mApnEnd",apnEnd);
                    params.putString("mBandLabelEnd",bandLabelEnd);
                    params.putString("mOperatorNameEnd",operatorNameEnd);
                    params.putString("mTechnoEnd",networkTechnologyEnd);
                    params.putInt("mBandEnd",bandEnd);
                    params.putInt("mCellIdEnd",cellIdEnd);
                    params.putInt("mCIEnd",ciEnd);
                    params.putInt("mCqiEnd",cqiEnd);
                    params.putInt("mDistanceEnd",distanceFromCellEnd);
                    params.putString("mDataStatusEnd",dataStateEnd.name());
                    params.putString("mNetStatusEnd",netStateEnd.name());
                    params.putInt("mEarfcnEnd",earFcnEnd);
                    params.putInt("mEnbEnd",eNodeBEnd);
                    params.putInt("mLacEnd",lacEnd);
                    params.putInt("mPciEnd",pciEnd);
                    params.putInt("mPscEnd",pscEnd);
                    params.putInt("mRncEnd",rncEnd);
                    params.putInt("mRssiEnd",rssiEnd);
                    params.putInt("mSignalQualityEnd",servedQualityEnd);
                    params.putInt("mSignalStrengthEnd",servedSignalEnd);
                    params.putDouble("mSnrEnd",snrEnd);
                    params.putInt("mTacEnd",tacEnd);

                    params.putBoolean("success",(termination.equalsIgnoreCase("Success")?true:false));
                    // finish() runs for each finished video step before the event below is sent.
                    // It only asks the system to close the activity, so execution continues to
                    // break and the onStepFinished event is still emitted. No other service case
                    // closes the activity.
                    finish();
                    break;
                }
                // Casts to EQWebKpi. The URL is a java.net.URL converted with toString() later, so
                // a step without a URL throws at that call. The element counts are boxed Integer
                // values passed to putInt, and the session time is a Long passed to putDouble, so
                // they must be present too.
                case "WEB": {
                    EQWebKpi webKpi = (EQWebKpi) pCommonData;


                    URL mWebUrl = webKpi.getUrl();
                    Long mWebsessionTime = webKpi.getSessionTime();
                    Integer mWebElementNbr = webKpi.getWebKpiPart().getElementNumber();
                    Integer mWebElementNbrErr = webKpi.getWebKpiPart().getElementNumberError();
                    Long mWebDonwloadedSize = webKpi.getWebKpiPart().getDownloadedSize();
                    int  code_web= webKpi.getTerminationCode();
                    // As in the HTTP case, termination and simslot1 receive their values from
                    // switches that have default branches.
                    String termination;
                    String simslot1;


                    /*************************************************START*************************************************/
                    String operatorNameWeb=  webKpi.getRadioInfoStart().getOperatorName();
                    // The web start snapshot is read like the others, with getLac() feeding both
                    // the tac and lac values.
                    String apnWeb= webKpi.getRadioInfoStart().getApn();
                    String networkTechnologyWeb= webKpi.getRadioInfoStart().getNetworkTechnology().name();
                    String bandLabelWeb=  webKpi.getRadioInfoStart().getBandLabel();
                    int bandWeb= webKpi.getRadioInfoStart().getBand();
                    int earFcnWeb=   webKpi.getRadioInfoStart().getEarfcn();
                    int eNodeBWeb=  webKpi.getRadioInfoStart().getENodeB();
                    int tacWeb= webKpi.getRadioInfoStart().getLac();
                    int pciWeb=   webKpi.getRadioInfoStart().getPci();
                    int rncWeb=  webKpi.getRadioInfoStart().getRnc();
                    int pscWeb=   webKpi.getRadioInfoStart().getPsc();
                    int lacstartWeb=  webKpi.getRadioInfoStart().getLac();
                    int cellIdstartWeb= webKpi.getRadioInfoStart().getCellId();
                    int ciWeb=    webKpi.getRadioInfoStart().getCi();
                    int distanceFromCellWeb=  webKpi.getRadioInfoStart().getDistanceFromCell();
                    int servedSignalWeb=  webKpi.getRadioInfoStart().getServedSignal();
                    int servedQualityWeb=  webKpi.getRadioInfoStart().getServedQuality();
                    Double snrWeb=  webKpi.getRadioInfoStart().getSnr();
                    int rssiWeb =  webKpi.getRadioInfoStart().getRssi();
                    int cqiWeb =  webKpi.getRadioInfoStart().getCqi();
                    EQDataStatus dataStateWeb =  webKpi.getRadioInfoStart().getDataState();
                    EQNetworkStatus netStateWeb =  webKpi.getRadioInfoStart().getNetState();
                    /**************************************************END**************************************************/
                    String operatorNameEndWeb=  webKpi.getRadioInfoEnd().getOperatorName();
                    // The end snapshot for the web step follows the same order, and its values go
                    // to the End keys.
                    String apnEndWeb=  webKpi.getRadioInfoEnd().getApn();
                    String networkTechnologyEndWeb=  webKpi.getRadioInfoEnd().getNetworkTechnology().name();
                    String bandLabelEndWeb=  webKpi.getRadioInfoEnd().getBandLabel();
                    int bandEndWeb=  webKpi.getRadioInfoEnd().getBand();
                    int earFcnEndWeb= webKpi.getRadioInfoEnd().getEarfcn();
                    int eNodeBEndWeb= webKpi.getRadioInfoEnd().getENodeB();
                    int tacEndWeb= webKpi.getRadioInfoEnd().getLac();
                    int pciEndWeb= webKpi.getRadioInfoEnd().getPci();
                    int rncEndWeb= webKpi.getRadioInfoEnd().getRnc();
                    int pscEndWeb= webKpi.getRadioInfoEnd().getPsc();
                    int lacEndWeb= webKpi.getRadioInfoEnd().getLac();
                    int cellIdEndWeb= webKpi.getRadioInfoEnd().getCellId();
                    int ciEndWeb= webKpi.getRadioInfoEnd().getCi();
                    int distanceFromCellEndWeb= webKpi.getRadioInfoEnd().getDistanceFromCell();
                    int servedSignalEndWeb= webKpi.getRadioInfoEnd().getServedSignal();
                    int servedQualityEndWeb= webKpi.getRadioInfoEnd().getServedQuality();
                    Double snrEndWeb= webKpi.getRadioInfoEnd().getSnr();
                    int rssiEndWeb = webKpi.getRadioInfoEnd().getRssi();
                    int cqiEndWeb = webKpi.getRadioInfoEnd().getCqi();
                    EQDataStatus dataStateEndWeb = webKpi.getRadioInfoEnd().getDataState();
                    EQNetworkStatus netStateEndWeb = webKpi.getRadioInfoEnd().getNetState();


                    // The same SIM slot mapping: slots 0 to 2 become "SIM Slot-1" to "SIM Slot-3",
                    // and 999 from a missing SIM info, or any other number, becomes "N/A".
                    int simSlotIdDownloadWeb=webKpi.getSimInfos()==null?999:webKpi.getSimInfos().getSlotNumber();
                    switch(simSlotIdDownloadWeb) {
                        case 0:
                            simslot1 = "SIM Slot-1";
                            break;
                        case 1:
                            simslot1 = "SIM Slot-2";
                            break;
                        case 2:
                            simslot1 = "SIM Slot-3";
                            break;
                        default:
                            simslot1 = "N/A";
                            break;
                    }

                    // Defaults of 0.0 and an empty address hold when no location exists; the
                    // coordinates are sent as mWebLat and mWebLong.
                    Double webLongitute = 0.0;
                    Double webLatitude = 0.0;
                    String webAddress = "";
                    if (webKpi.getLocation()!=null)
                    {
                        webLongitute = webKpi.getLocation().getLongitude();
                        webLatitude = webKpi.getLocation().getLatitude();
                        webAddress = webKpi.getLocation().getAddress();
                    }


                    // Web termination codes map exactly as in the HTTP and video cases, and only
                    // code 1 produces "Success".
                    switch (code_web) {
                        case 1:
                            termination = "Success";
                            break;
                        case 2:
                            termination = "Failure";
                            break;
                        case 3:
                            termination = "Drop";
                            break;
                        case 4:
                            termination = "Timeout";
                            break;
                        case 5:
                            termination = "Canceled";
                            break;
                        case -1:
                            termination = "N/A";
                            break;
                        case 0:
                            termination = "Unknown";
                            break;
                        default:
                            termination = "-";
                            break;
                    }

                    final String WEB_TEST = "==========Web Test==========\n";
                    final String NEWLINE_WEB = "\n";
                    // The text summary of the web result also shows the downloaded size, which is
                    // read from getWebKpiPart() along with the element counts.
                    String webTermination_status = WEB_TEST +
                            "URL= " + mWebUrl +
                            NEWLINE_WEB + "Session Time [ms]= " + mWebsessionTime +
                            NEWLINE_WEB + "Web Element Number= " + mWebElementNbr +
                            NEWLINE_WEB + "Web Element Number Error= " + mWebElementNbrErr +
                            NEWLINE_WEB + "Downloaded Size [KB]= " + mWebDonwloadedSize +
                            NEWLINE_WEB + "Termination Status= " + termination;

                    // mWebUrl.toString() needs a non-null URL; the session time is sent as a
                    // double and the element counts as ints.
                    params.putString("mUrl",mWebUrl.toString());
                    params.putDouble("mSessionTime",mWebsessionTime);
                    params.putInt("mElementNbr",mWebElementNbr);
                    params.putInt("mElementNbrError",mWebElementNbrErr);
                    params.putString("terminationStatus",termination);

                    params.putString("mApnStart",apnWeb);
                    params.putString("mBandLabelStart",bandLabelWeb);
                    params.putString("mOperatorNameStart",operatorNameWeb);
                    params.putString("mScoreAddress",webAddress);
                    params.putString("mSIMslot1",simslot1);
                    params.putInt("mSIMslot",simSlotIdDownloadWeb);
                    params.putString("mTechnoStart",networkTechnologyWeb);
                    params.putInt("mBandStart",bandWeb);
                    params.putInt("mCellIdStart",cellIdstartWeb);
                    params.putInt("mCIStart",ciWeb);
                    params.putInt("mCqiStart",cqiWeb);
                    params.putInt("mDistanceStart",distanceFromCellWeb);
                    params.putString("mDataStatusStart",dataStateWeb.name());
                    params.putString("mNetStatusStart",netStateWeb.name());
                    params.putInt("mEarfcnStart",earFcnWeb);
                    params.putInt("mEnbStart",eNodeBWeb);
                    params.putInt("mLacStart",lacstartWeb);
                    params.putInt("mPciStart",pciWeb);
                    params.putInt("mPscStart",pscWeb);
                    params.putInt("mRncStart",rncWeb);
                    params.putInt("mRssiStart",rssiWeb);
                    params.putDouble("mWebLat",webLatitude);
                    params.putDouble("mWebLong",webLongitute);
                    params.putInt("mSignalQualityStart",servedQualityWeb);
                    params.putInt("mSignalStrengthStart",servedSignalWeb);
                    params.putDouble("mSnrStart",snrWeb);
                    params.putInt("mTacStart",tacWeb);

                    params.putString("mApnEnd",apnEndWeb);
                    params.putString("mBandLabelEnd",bandLabelEndWeb);
                    params.putString("mOperatorNameEnd",operatorNameEndWeb);
                    params.putString("mTechnoEnd",networkTechnologyEndWeb);
                    params.putInt("mBandEnd",bandEndWeb);
                    params.putInt("mCellIdEnd",cellIdEndWeb);
                    params.putInt("mCIEnd",ciEndWeb);
                    params.putInt("mCqiEnd",cqiEndWeb);
                    params.putInt("mDistanceEnd",distanceFromCellEndWeb);
                    params.putString("mDataStatusEnd",dataStateEndWeb.name());
                    params.putString("mNetStatusEnd",netStateEndWeb.name());
                    params.putInt("mEarfcnEnd",earFcnEndWeb);
                    params.putInt("mEnbEnd",eNodeBEndWeb);
                    params.putInt("mLacEnd",lacEndWeb);
                    params.putInt("mPciEnd",pciEndWeb);
                    params.putInt("mPscEnd",pscEndWeb);
                    params.putInt("mRncEnd",rncEndWeb);
                    params.putInt("mRssiEnd",rssiEndWeb);
                    params.putInt("mSignalQualityEnd",servedQualityEndWeb);
                    params.putInt("mSignalStrengthEnd",servedSignalEndWeb);
                    params.putDouble("mSnrEnd",snrEndWeb);
                    params.putInt("mTacEnd",tacEndWeb);

                    // The success flag follows the termination label, so it is true only for code
                    // 1.
                    params.putBoolean("success",(termination.equalsIgnoreCase("Success")?true:false));
                    break;
                }
                // Any other service name ends up here, and the event carries only the common
                // location, status and service fields.
                default:
                    break;
            }
            // Sent once for each step with data, after whichever case ran. If a cast, unboxing or
            // name() call above throws, no onStepFinished event is sent for that step.
            RNNativeEqualOneLibraryModule.sendEvent(getReactInstanceManager().getCurrentReactContext(), "onStepFinished", params);

        }
    };

}
