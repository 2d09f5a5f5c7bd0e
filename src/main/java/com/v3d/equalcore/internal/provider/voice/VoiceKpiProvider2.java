/*
 * Turns the device's phone calls into voice KPIs from phone-state and outgoing-call broadcasts.
 * The inner broadcast receiver maps each telephony state to a VoiceCallState and wraps it in a
 * VoiceCallInfo. VoiceEventHandler then posts it onto the looper given to the constructor. The
 * same handler carries call lists, error codes, error messages and terminate-all requests, and it
 * is also handed to RilCallLogParser. On that looper, processCallEvent keeps one VoiceSession per
 * call id in the calls array and closes a session on IDLE or TIMEOUT_IDLE. onCallTerminated then
 * finalizes the KPI, sends it, dispatches the hangup event and asks for a survey once no call is
 * left. onEnable must run before any event is handled, and onDisable undoes it.
 */
package com.v3d.equalcore.internal.provider.voice;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.survey.EQSurveyConsumer;
import com.v3d.equalcore.internal.SafeModeReceiver;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.enums.EQServiceFactory;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.TrackedEntryCriteria;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;
import com.v3d.equalcore.internal.kpi.base.EQVoiceKpi;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQVoiceCallHangup;
import com.v3d.equalcore.internal.provider.events.EQVoiceCallStarted;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.voice.AbstractVoiceKpiProvider;
import com.v3d.equalcore.internal.provider.impl.voice.VoiceKpiSender;
import com.v3d.equalcore.internal.provider.impl.voice.VoiceLocationCollector;
import com.v3d.equalcore.internal.provider.impl.voice.utils.RilCallLogParser;
import com.v3d.equalcore.internal.provider.impl.voice.utils.VoiceCallInfo;
import com.v3d.equalcore.internal.provider.impl.voice.utils.VoiceCallState;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.UserPreferenceReader;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoWifiDurationCalculator;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceCallTypeClassifier;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceKpiBearerUpdater;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceNetworkCapabilities;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverAnalyzer;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverDataResolver;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverDataTracker;
import com.v3d.equalcore.internal.survey.service.EQSurveyImpl;
import com.v3d.equalcore.internal.survey.service.EQSurveyImplManager;
import com.v3d.equalcore.internal.survey.service.EQSurveyORM;
import com.v3d.equalcore.internal.utils.ConnectivityUtils;
import com.v3d.equalcore.internal.utils.DeviceUtils;
import com.v3d.equalcore.internal.utils.WeakReferenceHandler;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Voice KPI Provider implementation in SLM mode, driven by phone state broadcasts
 *
 */
public class VoiceKpiProvider2 extends AbstractVoiceKpiProvider implements EQSurveyConsumer {

    /**
     * Every call event goes through this handler, so all changes to calls, currentCallId and the
     * sessions happen in order on one looper rather than on the broadcast thread.
     */
    private final VoiceEventHandler voiceHandler;

    //region PRIVATE
    private static final String TAG = "V3D-EQ-VOICE-SLM";

    /**
     * Each onEnable builds a new instance, and only the instance currently stored in
     * phoneStateReceiver acts on broadcasts.
     */
    public class PhoneStateReceiver extends SafeModeReceiver {
        @Override
        public void onReceiveProtected(Context context, Intent intent) {

            // A receiver that is no longer the registered one, because onDisable ran or a newer
            // one replaced it, unregisters itself; IllegalArgumentException means it was already
            // unregistered, so it is only logged.
            if (phoneStateReceiver == null || phoneStateReceiver != this) {
                //means receiver is already stopped, simply kill it and do nothing
                try {
                    getAppContext().unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    EQLog.d(TAG, e, "");
                }
            } else {
                // On the outgoing-call broadcast this state is normally null, but isOutgoing is
                // checked first, so that case still becomes DIAL.
                String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                long timestamp = System.currentTimeMillis();

                // Incoming broadcasts carry EXTRA_INCOMING_NUMBER, while ACTION_NEW_OUTGOING_CALL
                // carries EXTRA_PHONE_NUMBER, hence the fallback below.
                String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                if (number == null) {
                    number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                }

                String action = intent.getAction();
                if (action!=null) EQLog.d("V3D-EQ-KPI-PROVIDER", ">> :" + action);


                boolean isOutgoing = Intent.ACTION_NEW_OUTGOING_CALL.equals(action);

                EQLog.i(TAG, "Service receive information (" + stateStr + "," + number + "," + (isOutgoing ? "OUTGOING" : "INCOMING") + ")");

                VoiceCallState state;

                // Only OFFHOOK and IDLE are matched explicitly; RINGING or any other or missing
                // state string falls through to ALERT.
                if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
                    state = VoiceCallState.OFFHOOK;
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)) {
                    state = VoiceCallState.IDLE;
                } else {
                    state = VoiceCallState.ALERT;
                }

                VoiceCallInfo call = null;
                if (isOutgoing) {
                    //if an outgoing call, we set the state to DIAL
                    EQLog.i(TAG, "Voice Log Event set OUTGOING");
                    // Call id -1 marks the id as unknown; processCallEvent later replaces it with
                    // currentCallId. The outgoing case goes through onNewOutgoingCall, which also
                    // arms the setup timeout, instead of dispatchCallState.
                    call = new VoiceCallInfo(timestamp, -1, VoiceCallState.DIAL, number, EQDirection.OUTGOING, false);
                    onNewOutgoingCall(call);
                } else if (state == VoiceCallState.ALERT) {
                    EQLog.i(TAG, "Voice Log Event set INCOMING");
                    call = new VoiceCallInfo(timestamp, -1, state, number, EQDirection.INCOMING, false);
                    // Dispatch state change only for incoming calls, as the
                    // outgoing calls are treated as pre dialling events

                    dispatchCallState(call);
                } else if ((state == VoiceCallState.IDLE) && ConnectivityUtils.isInCall(getAppContext().getApplicationContext())) {
                    // An IDLE broadcast is dropped while ConnectivityUtils.isInCall still reports
                    // a call, so nothing is posted and no session is closed.
                    EQLog.i(TAG, "Receive idle state but detect a call from android API");
                } else {
                    EQLog.i(TAG, "Voice Log Event set UNKNOWN");
                    // OFFHOOK and IDLE take currentCallId directly, so they attach to the session
                    // already keyed under that id.
                    call = new VoiceCallInfo(timestamp, currentCallId, state, number, EQDirection.UNKNOWN, false);

                    dispatchCallState(call);
                }
            }
        }
    }

    ;

    /**
     * Checked in onInit before enabling and returned by getRequiredPermissions2.
     */
    private static final String[] PERMISSIONS = {
            "android.permission.PROCESS_OUTGOING_CALLS",
            "android.permission.READ_PHONE_STATE"
    };

    /**
     * Ongoing sessions keyed by call id. It is locked in terminateAllCalls, onReceiveNewLog and
     * dispatchCallState, the last of which runs on the broadcast thread.
     */
    private final SparseArray<VoiceSession> calls = new SparseArray<VoiceSession>();
    /**
     * Created and started in onEnable with voiceHandler, then queried in onCallTerminated for the
     * error codes and fail reasons around a session's end timestamp.
     */
    private RilCallLogParser errorCollector;
    /**
     * Set in onCallTerminated for a valid non-SSM call; askForSurvey does nothing unless it is
     * true, and it is reset right after the survey step.
     */
    private boolean surveyRequested = false;

    /**
     * Runs on the same looper as voiceHandler and is used to delay onCallTerminated by 500 ms
     * after an IDLE.
     */
    private final Handler mainHandler;

    /**
     * Outgoing-call setup timer; when it fires it posts TIMEOUT_IDLE unless something cancels it
     * within 30 s.
     */
    private Timer timer;

    /**
     * Id of the latest call seen. It is given to events whose id is -1 and is reset to 0 when no
     * call is left.
     */
    private int currentCallId = 0;

    @NonNull
    private final ManagerRegistry surveyManagers;

    @NonNull
    private final KpiProviderService eventBus;

    @NonNull
    private final VoiceKpiSender kpiSaver;

    @NonNull
    private final VoiceLocationCollector gpsLocator;

    @NonNull
    private final VoiceNetworkCapabilities voiceOverData;

    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    private PhoneStateReceiver phoneStateReceiver;

    public VoiceKpiProvider2(@NonNull Context context,
                             @NonNull TrackedEntryCriteria ruleEngine,
                             @NonNull KpiAnonymousFilter anonymousFilter,
                             @NonNull KernelManager execution,
                             @NonNull PermissionChecker permissionChecker,
                             @NonNull KpiProviderService.SnapshotCallback snapshotCallback,
                             @NonNull Looper looper,
                             @NonNull KpiProviderService eventBus,
                             @NonNull LocationClient gpsDataCollector,
                             @NonNull ManagerRegistry surveyManagerRegistry) {

        super(context, ruleEngine , execution, permissionChecker, eventBus, gpsDataCollector, looper, snapshotCallback, 2);

        this.surveyManagers = surveyManagerRegistry;
        this.eventBus = eventBus;
        this.kpiSaver = new VoiceKpiSender();

        // The READ_LOGS status is only logged here and is not kept.
        int perm = context.checkCallingOrSelfPermission("android.permission.READ_LOGS");

        // Uses the same looper as VoiceEventHandler, so delayed terminations and call events share
        // one thread.
        this.mainHandler = new Handler(looper);

        EQLog.v(TAG, "READ_LOGS permission status : " + ((perm == PackageManager.PERMISSION_GRANTED) ? " granted" : " denied"));

        voiceOverData = new VoiceNetworkCapabilities(telephonyManager);
        gpsLocator = new VoiceLocationCollector(context, ruleEngine.getGps(), eventBus, kpiSaver, looper);
        voiceHandler = new VoiceEventHandler(this, looper);
        this.anonymousFilter = anonymousFilter;
    }

    /**
     * Cancel currently running timer
     */
    private void cancelTimer() {
        // Only cancels the timer; the field keeps the cancelled instance until onNewOutgoingCall
        // replaces it or onDisable clears it.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Check whether mobile voice calling is enabled for the current running device.
     *
     * @return true if voice capable device, otherwise false.
     */
    private boolean isVoiceCapable() {
        // telephonyManager.isVoiceCapable available starting API 22
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1 || telephonyManager.isVoiceCapable();
    }

    /**
     * Forces an IDLE state on every call still in the list
     */
    private void terminateAllCalls() {
        // The ids are copied first because forcing IDLE makes processCallEvent remove each entry
        // from calls. Example: tracked ids {3, 4} give the snapshot [3, 4], and each id gets an
        // IDLE marked as from-log, which also marks its session finished.
        synchronized (calls) {
            int size = calls.size();
            int[] callIds = callIdsSnapshot();
            for (int i = 0; i < size; i++) {
                int callId = callIds[i];
                EQLog.i(TAG, "Log indicates the call is terminated");
                processCallEvent(new VoiceCallInfo(System.currentTimeMillis(), callId, VoiceCallState.IDLE, null, EQDirection.UNKNOWN, true));
            }
        }
    }

    /**
     * Copies the ids of the tracked calls: forcing IDLE removes entries from calls. Call with calls locked.
     */
    private int[] callIdsSnapshot() {
        // Reads keys by index into a new array; the caller must hold the calls lock so the size
        // cannot change during the copy.
        int[] callIds = new int[calls.size()];
        for (int i = 0; i < callIds.length; i++) {
            callIds[i] = calls.keyAt(i);
        }
        return callIds;
    }

    @Override
    public String getProviderIdentifier() {
        return EQServiceFactory.getServiceConfig(EQService.VOICE).getConfigName();
    }

    @Override
    public String[] getRequiredPermissions2() {
        return PERMISSIONS;
    }

    @NonNull
    @Override
    public HashSet<EQKpiEvents> getSupportedEvents() {
        // Extends the parent's event set with the two call events this provider dispatches from
        // processCallEvent and onCallTerminated.
        HashSet<EQKpiEvents> res = super.getSupportedEvents();
        res.add(EQKpiEvents.VOICE_CALL_HANGUP);
        res.add(EQKpiEvents.VOICE_CALL_STARTED);
        return res;
    }

    @Override
    protected boolean isLocationRequired() {
        // Location is needed only on a device with a phone type that is also voice capable.
        return DeviceUtils.isPhoneTypeSet(appContext) && isVoiceCapable();
    }

    @Override
    public void onReceiveSurvey(
            EQSurveyImpl aWorker,
            EQSurveyORM aConfig,
            int aResult) {

        EQLog.i(TAG, "onReceiveSurvey()");
        // Forwards the survey worker to the current survey manager; if the worker or the manager
        // is null, nothing is handled.
        final EQSurveyImplManager surveyManager = surveyManagers.getSurveyManager();

        if (aWorker != null && surveyManager != null) {
            EQLog.i(TAG, "Received survey Worker : " + aWorker);
            surveyManager.handleSurvey(aWorker, aConfig);
        } else {
            EQLog.w(TAG, "No Survey Worker found");
        }
    }

    /**
     * Start the logger service
     */
    @Override
    public synchronized void onEnable() {

        // Order matters: it returns early if already running, disabled by config, or unavailable,
        // and it sets running before super.onEnable so repeated calls are ignored.
        if (running.get()) {
            EQLog.w("V3D-EQ-KPI-PROVIDER", "Voice service is already running");
            return;
        }

        if (!isEnabledByConfig()) {
            EQLog.i(TAG, "Service is disabled");
            return;
        }

        EQLog.i(TAG, "Service is enabled");

        if (!isAvailable()) {
            EQLog.i(TAG, "Miss PROCESS_OUTGOING_CALLS & READ_PHONE_STATE permissions or phone capabilities");
            return;
        }

        running.set(true);

        super.onEnable();

        // The parser is started before the receiver is registered and gets the handler through
        // which its results come back as messages.
        errorCollector = new RilCallLogParser(getAppContext(), voiceHandler);
        errorCollector.start();

        // A fresh receiver replaces the field, so any older instance still registered will
        // unregister itself on its next broadcast.
        phoneStateReceiver = new PhoneStateReceiver();

        // The same receiver is registered twice, once for each action, so both broadcasts arrive
        // at one onReceiveProtected.
        getAppContext().registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        getAppContext().registerReceiver(phoneStateReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));

        try {
            final EQSurveyImplManager surveyManager = surveyManagers.getSurveyManager();
            if (surveyManager != null) {
                // Registers this provider under its identifier so onReceiveSurvey gets survey
                // results; a functional failure is only logged.
                surveyManager.addSurveyConsumer(getProviderIdentifier(), this);
            }
        } catch (EQFunctionalException e) {
            EQLog.d(TAG, "Can't add surveyConsumerInterface : " + e);
        }
    }

    /**
     * Disable Voice Logger
     */
    @Override
    public synchronized void onDisable() {

        EQLog.i(TAG, "stopProvider");

        // Teardown runs even when the provider never started, so each step is guarded against a
        // null field.
        super.onDisable();

        if (phoneStateReceiver != null) {
            //ugly bit, if cannot unregister the receiver must be already killed, so just kill it
            try {
                // IllegalArgumentException here means the receiver was already unregistered, so it
                // is only logged.
                getAppContext().unregisterReceiver(phoneStateReceiver);
            } catch (IllegalArgumentException e) {
                EQLog.d(TAG, e, "");
            }
            phoneStateReceiver = null;
        }

        if (errorCollector != null) {
            errorCollector.stop();
        }

        try {
            final EQSurveyImplManager surveyManager = surveyManagers.getSurveyManager();
            if (surveyManager != null) {
                surveyManager.removeSurveyConsumer(getProviderIdentifier());
            }
        } catch (EQFunctionalException e) {
            EQLog.d(TAG, "Can't unregister surveyConsumerInterface : " + e);
        }

        // Open sessions are dropped without being finalized, so no KPI or hangup event is produced
        // for them.
        calls.clear();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Cleared last, so onInit or onEnable can start the provider again afterwards.
        running.set(false);
    }

    private void onNewOutgoingCall(VoiceCallInfo call) {
        // Any timer from an earlier dial is cancelled first, so only the newest outgoing call can
        // time out.
        cancelTimer();

        EQLog.d(TAG, "onNewOutgoingCall");

        //if no other call state arrives within 30 s, a TIMEOUT_IDLE event is posted
        timer = new Timer("TIMER_VoiceKpiProvider_StartFailOutgoingCallDetection_" + System.currentTimeMillis());
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                EQLog.v(TAG, "Timer reached : send TIMEOUT_IDLE");

                // TIMEOUT_IDLE uses call id 0 rather than -1, so processCallEvent makes 0 the
                // current id and looks up the session stored under key 0.
                voiceHandler.postCallEvent(new VoiceCallInfo(System.currentTimeMillis(), 0, VoiceCallState.TIMEOUT_IDLE, null, EQDirection.UNKNOWN, false, true));
            }
        }, 30000);


        // The DIAL event is posted after the timer is armed. A later broadcast state, an error
        // report or a log list cancels the timer before it fires.
        voiceHandler.postCallEvent(call);
    }

    @Override
    public void onInit() {

        EQLog.i(TAG, "alertPermissionsChange()");

        // Enables only when config allows and both permissions are granted; otherwise it tears
        // down, which also covers permissions being revoked.
        if (isEnabledByConfig() && permissionChecker.arePermissionsGranted(PERMISSIONS)) {
            if (!running.get()) {
                onEnable();
            }
        } else {
            onDisable();
        }
    }

    private void logErrors(ArrayList<?> errorInformation) {
        // Any error report cancels the outgoing-call timer, so the call is not later closed as a
        // TIMEOUT_IDLE. The errors themselves are only logged here; onCallTerminated reads them
        // from errorCollector.
        if (errorInformation != null) {
            cancelTimer();
            EQLog.i(TAG, "Receive a error for the last call (" + errorInformation + ")");
        }
    }

    private void onErrorCodes(ArrayList<Integer> errorCodes) {
        logErrors(errorCodes);
    }

    private void onErrorMessages(ArrayList<String> errorMessages) {
        logErrors(errorMessages);
    }

    private void dispatchCallState(VoiceCallInfo call) {
        cancelTimer();

        // Cancelling the timer above means any broadcast state counts as progress for a pending
        // outgoing call. States other than ALERT, OFFHOOK and IDLE are not posted.
        switch (call.getState()) {
            case ALERT:
                voiceHandler.postCallEvent(call);
                break;
            case OFFHOOK:
                voiceHandler.postCallEvent(call);
                break;
            case IDLE:
                // An IDLE with no tracked call is dropped here, before it reaches the looper.
                synchronized (calls) {
                    if (calls.size() > 0) {
                        voiceHandler.postCallEvent(call);
                    } else {
                        EQLog.w(TAG, "We received a IDLE status with no call in the list");
                    }
                }
                break;
        }


    }

    private void onReceiveNewLog(ArrayList<VoiceCallInfo> callList, final boolean forceIdleState) {
        EQLog.d(TAG, "onReceiveNewLog : " + callList + " from logs : " + forceIdleState);

        // A copy is used for the presence checks below; the original list drives the event
        // processing at the end.
        ArrayList<VoiceCallInfo> mutableCallList = new ArrayList<VoiceCallInfo>(callList);

        // True only for NEW_LOGS messages. In that case the list is treated as the full set of
        // current calls, so any tracked call missing from it has ended.
        if (forceIdleState) {
            //the list comes from the logs, any tracked call missing from it has ended

            cancelTimer();

            synchronized (calls) {
                int size = calls.size();

                // The missing-call scan runs only when the list is shorter than the tracked set.
                // Example: tracked ids {2, 3} and a list holding only id 3 give 1 < 2, so id 2 is
                // forced IDLE and id 3 is then processed normally.
                if (mutableCallList.size() < size) {
                    //a call is ended so
                    int[] callIds = callIdsSnapshot();
                    for (int i = 0; i < size; i++) {
                        int callId = callIds[i];

                        // Entries with the unknown id -1 are never forced idle by this scan.
                        if (callId != -1) {
                            if (!isCallPresent(callId, mutableCallList)) {
                                EQLog.i(TAG, "Log indicates the call is terminated");
                                processCallEvent(new VoiceCallInfo(System.currentTimeMillis(), callId, VoiceCallState.IDLE, null, EQDirection.UNKNOWN, true));
                            }
                        }
                    }
                } else {
                    EQLog.i(TAG, "No call is terminated");
                }
            }
        }

        // Each entry is processed after the forced IDLEs, so an ended call is closed before the
        // remaining calls are updated.
        for (VoiceCallInfo call : callList) {
            processCallEvent(call);
        }
    }

    private boolean isCallPresent(int callId, ArrayList<VoiceCallInfo> callList) {

        EQLog.d(TAG, "isCallPresent : " + callId + "; CallList : " + callList);

        // A null list counts as containing no call, so the id is reported absent.
        if (callList != null) {
            for (VoiceCallInfo call : callList) {
                EQLog.d(TAG, "compare with call id in call list : " + call.getCallId());
                if (call.getCallId() == callId) {
                    return true;
                }
            }
        }

        EQLog.d(TAG, "No more Call detected");
        return false;
    }

    private void processCallEvent(VoiceCallInfo call) {
        // An id of -1 comes from a broadcast. It takes currentCallId, except an IDLE with nothing
        // tracked, which is dropped.
        if (call.getCallId() == -1) {
            //we receive the INCOMING or dialling broadcast action so the callId is unknown
            EQLog.d(TAG, "Call id is unknown (-1), set the current call id (" + currentCallId + ")");

            if (call.getState() == VoiceCallState.IDLE && calls.size() == 0) {
                return;
            }

            call.setCallId(currentCallId);
        } else if (call.getCallId() > currentCallId) {
            //if we detect a starting call a greater id than the one registered, then we migrate the old id to the new.
            EQLog.i(TAG, "Call ID (" + call.getCallId() + " is greater than the current call ID (" + currentCallId + ")");
            // A log id above the current id re-keys any session stored under 0, the default id for
            // broadcast-created sessions. Example: ALERT with id -1 and currentCallId 0 creates
            // key 0; a later log with id 5 moves that session to key 5 and sets currentCallId to
            // 5.
            VoiceSession previousSession = calls.get(0);

            if (previousSession != null) {
                calls.remove(0);
                calls.put(call.getCallId(), previousSession);
            }
            currentCallId = call.getCallId();
        } else {
            // An id equal to or below the current one simply becomes the current id, with no
            // re-keying.
            currentCallId = call.getCallId();
        }
        VoiceSession session = calls.get(call.getCallId());

        if (session == null) {
            EQLog.i(TAG, "Call (" + call.getCallId() + ") not found in the list");

            final EQServiceMode mode = EQServiceMode.SLM;
            final EQVoiceKpi kpi = new EQVoiceKpi(mode);

            // With GPS trigger 3, shown in the log as During Event, a location request starts for
            // the new KPI unless an EQVoiceTask item is present. This also happens for an IDLE
            // that then creates no session.
            if (getConfig().getGps().isEnabled() && getConfig().getGps().getLocationTrigger() == 3) {
                EQLog.v(TAG, "Start GPs on Mode : During Event");
                if (!containsItem("EQVoiceTask")) {
                    startRequest(kpi);
                }
            }

            // Only a non-IDLE event opens a session. Its start and setup timestamps both begin at
            // this event's time, and all voice-over-data helpers share one resolver.
            if (call.getState() != VoiceCallState.IDLE) {
                EQLog.i(TAG, "Create a new call");
                final VoiceOverDataResolver voiceOverDataResolver = new VoiceOverDataResolver(this.voiceOverData);
                session = new VoiceSession(getAppContext(), mode, call.getDirection(), call.getCallId(), call
                        .getTimestamp(), //start timestamp
                        call.getTimestamp(), //setup timestamp
                        kpi,
                        new VoWifiDurationCalculator(),
                        new VoiceCallTypeClassifier(voiceOverDataResolver),
                        new VoiceOverDataTracker(voiceOverDataResolver, new UserPreferenceReader(getAppContext().getContentResolver())),
                        voiceOverDataResolver,
                        new VoiceOverAnalyzer(),
                        new VoiceKpiBearerUpdater(),
                        this.eventBus,
                        this.anonymousFilter);

                calls.put(call.getCallId(), session);


                // VOICE_CALL_STARTED is dispatched once per new session, at creation, with the
                // number and direction of the first event.
                dispatchEventWithoutSnapshot(EQKpiEvents.VOICE_CALL_STARTED, new EQVoiceCallStarted(call.getTimestamp(), call.getNumber(), call.getDirection()), System.currentTimeMillis());
            } else {
                EQLog.i(TAG, "Received an IDLE status without ongoing call, do nothing");
            }
        }

        if (session != null) {
            // finished when the call has been logged
            if (call.isFromLog()) {
                // Any event from the logs marks the session finished; a later broadcast never
                // clears the flag.
                session.setFinished(true);
            }

            EQLog.i(TAG, "logEnable:" + session.isFinished());

            // The radio state is updated for every event before the per-state handling below.
            session.updateRadioState(System.currentTimeMillis(), call.getState());

            // Number and direction are overwritten by every event, so the latest event's values
            // are kept, including UNKNOWN direction from broadcasts.
            session.setPhoneNumber(call.getNumber());
            session.setDirection(call.getDirection());

            switch (call.getState()) {
                case DIAL:
                    // Only DIAL from the logs sets timestamps. If the stored retry count already
                    // equals DIAL's ordinal, this is a repeated DIAL and sets the dialing
                    // timestamp; otherwise it sets the start timestamp. The ordinal is stored
                    // afterwards.
                    if (call.isFromLog()) {
                        //check if new recovered call
                        if (session.getRetryCount() == call.getState().ordinal()) {
                            //set dialling
                            session.setDialingTimestamp(call.getTimestamp());
                        } else {
                            EQLog.v(TAG, "Set dialing start");
                            session.setStartTimestamp(call.getTimestamp());
                        }
                        session.setRetryCount(call.getState().ordinal());
                    }
                    break;
                case ALERT:
                case INCOME:
                    //ignore alert messages from device, just wait for Log alerting
                    if (call.isFromLog()) {
                        if (session.getSetupTimestamp() == 0) {
                            //check if not already set
                            session.setSetupTimestamp(call.getTimestamp());
                        }
                    }
                    break;
                case OFFHOOK:
                    // Each OFFHOOK overwrites the previous off-hook timestamp, so the last one is
                    // kept.
                    session.setOffhookTimestamp(call.getTimestamp());
                    break;
                case ACTIVE:
                    // Only the first ACTIVE sets the connected timestamp.
                    if (session.getConnectedTimestamp() == 0) {
                        //check if not already set
                        session.setConnectedTimestamp(call.getTimestamp());
                    }
                    break;
            case IDLE:

                // Events flagged this way, such as those built with the extra flag set, report a
                // radio state change to the session before it ends.
                if (call.isExtraFlag()) {
                    session.onRadioStateChanged(true);
                }

                session.setEndTimestamp(call.getTimestamp());
                session.startSession();

                // The entry is removed before the delayed callback, so onCallTerminated sees only
                // the calls still open when it checks whether any remain.
                calls.remove(call.getCallId());

                final VoiceSession finished = session;
                // Termination runs 500 ms later on the same looper, so messages queued in the
                // meantime, such as error codes or messages, are handled first.
                mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onCallTerminated(finished);

                        }
                    }, 500);

                break;
            case TIMEOUT_IDLE:


                // A positive off-hook timestamp means the outgoing call really went off hook, so
                // it is closed and terminated immediately, without the 500 ms delay used for IDLE.
                if (session.getOffhookTimestamp() > 0) {

                    EQLog.v(TAG, "TIMEOUT_IDLE : OffHook received : consolidate call");

                    //phone was really OFFHOOK
                    session.setEndTimestamp(call.getTimestamp());
                    session.startSession();

                    calls.remove(call.getCallId());
                    onCallTerminated(session);
                } else {

                    // Without off-hook the session is removed silently: no KPI, no hangup event
                    // and no survey step.
                    EQLog.v(TAG, "TIMEOUT_IDLE : No OffHook : trash call");

                    //phone was not OFFHOOK, kill the call (remove)
                    calls.remove(call.getCallId());
                }
                break;
        }
        }
    }

    private void onCallTerminated(VoiceSession session)    {
        EQLog.v(TAG, "The call is terminated (" + session + ")");
        if (session != null) {
            // it may happen several voice session activity to be in the list but only one kpi ...

            final ArrayList<Integer> errorCodes = errorCollector.getErrorCodes(calls != null && calls.size() > 0, session.getEndTimestamp());

            final ArrayList<String> errorMessages = errorCollector.getFailReasons(calls != null && calls.size() > 0, session.getEndTimestamp());

            // Special statuses are applied from the collected errors before radio collection stops
            // and the KPI is built by finalizeSession.
            session.checkSpecialStatus(errorCodes, errorMessages);

            session.stopRadioCollect();

            final EQVoiceKpi calc = session.finalizeSession();

            // GPS is marked done when GPS is disabled or an SSM voice task runs. Trigger 4 hands
            // the KPI to gpsLocator, and trigger 3 stops the running request and tries to send.
            // Other trigger values change nothing here.
            if (!getConfig().getGps().isEnabled() || containsItem("EQVoiceTask")) {
                calc.setExtraGpsCollected(true);
            } else {
                if (getConfig().getGps().getLocationTrigger() == 4) {

                    EQLog.v(TAG, "Start Gps on Mode : ON_EVENT");
                    gpsLocator.collectExtraInfo(calc);
                } else if (getConfig().getGps().getLocationTrigger() == 3 && !calc.isExtraGpsCollected()) {
                    //stop if not ssm
                    stopRequest(calc);
                    calc.setExtraGpsCollected(true);
                    kpiSaver.sendIfComplete(calc, surveyManagers);
                }
            }

            long scenarioId;
            int status;

            // The KPI is kept when the session passes the anonymous-call check, or whenever an
            // EQVoiceTask item exists, which bypasses the filter.
            if (session.handleAnonymousCall(errorCodes, errorMessages, anonymousFilter) || containsItem("EQVoiceTask")) {
                //always add SSM kpi (bypass anonymous filter)
                status = calc.getVoiceKpiPart().getEndId();
                scenarioId = calc.getScenarioId();

                EQLog.i(TAG, "Result=" + calc);

                EQLog.d(TAG, "Number = " + calc.getVoiceKpiPart().getPhoneNumber());
                EQLog.d(TAG, "Dialing = " + session.getStartTimestamp());
                EQLog.d(TAG, "Establishing = " + session.getDialingTimestamp());
                EQLog.d(TAG, "Offhook = " + session.getOffhookTimestamp());
                EQLog.d(TAG, "Alerting = " + session.getSetupTimestamp());
                EQLog.d(TAG, "Active = " + session.getConnectedTimestamp());
                EQLog.d(TAG, "Idle = " + session.getEndTimestamp());

                EQLog.d(TAG, "Dialing = " + calc.getVoiceKpiPart().getDialingTime());
                EQLog.d(TAG, "Establishing = " + calc.getVoiceKpiPart().getEstablishingTime());
                EQLog.d(TAG, "Ringing = " + calc.getVoiceKpiPart().getOutConnectedTime());
                EQLog.d(TAG, "Active = " + calc.getVoiceKpiPart().getConnectedTimeAgg());
                EQLog.d(TAG, "Session time = " + calc.getVoiceKpiPart().getOutSessionTime());
                EQLog.d(TAG, "Status = " + calc.getVoiceKpiPart().getEndId());
                EQLog.d(TAG, "Direction = " + calc.getVoiceKpiPart().getDirection());
                EQLog.d(TAG, "Logs = " + session.isFinished());

                if (!containsItem("EQVoiceTask")) {
                    // Only non-SSM calls request a survey; the flag is consumed in the block that
                    // runs when no call remains.
                    surveyRequested = true;
                } else {
                    EQLog.i(TAG, "SSM Voice Task, do not add Kpi or show survey");
                }

                EQLog.i(TAG, "Logs are enabled, or status calculation is disabled from config, don't launch call analysis for Jelly Bean process");
                // The hangup event is dispatched for both normal and SSM calls whenever the KPI is
                // kept.
                dispatchEventWithoutSnapshot(EQKpiEvents.VOICE_CALL_HANGUP, new EQVoiceCallHangup(calc, SimIdentifier.empty), System.currentTimeMillis());
                if (!containsItem("EQVoiceTask")) {
                    EQLog.d(TAG, "No more callbacks for SSM voice: save Kpi");
                    // Radio collection is marked done before sendIfComplete. GPS was marked done
                    // above unless ON_EVENT collection is still running for this KPI.
                    calc.setExtraRadioCollected(true);
                    kpiSaver.sendIfComplete(calc, surveyManagers);
                } else {
                    EQLog.i(TAG, "SSM Voice Task, do not save Kpi");
                }

            } else {
                EQLog.i(TAG, "KPI not valid");

                EQLog.d(TAG, "Number = " + session.getPhoneNumber());
                EQLog.d(TAG, "Dialing = " + session.getStartTimestamp());
                EQLog.d(TAG, "Establishing = " + session.getDialingTimestamp());
                EQLog.d(TAG, "Offhook = " + session.getOffhookTimestamp());
                EQLog.d(TAG, "Alerting = " + session.getSetupTimestamp());
                EQLog.d(TAG, "Active = " + session.getConnectedTimestamp());
                EQLog.d(TAG, "Idle = " + session.getEndTimestamp());
                EQLog.d(TAG, "Logs = " + session.isFinished());

                // An invalid KPI uses -1 for both values, which askForSurvey maps to the default
                // entry.
                status = -1;
                scenarioId = -1;
            }

            //Asking for survey doesn't depend of anonymous filter
            if (calls != null && calls.size() == 0) {
                if (!containsItem("EQVoiceTask")) {
                    this.askForSurvey(status, scenarioId);
                    this.surveyRequested = false;
                } else {
                    EQLog.i(TAG, "SSM Voice Task, do not add Kpi or show survey");
                    this.surveyRequested = false;
                }
                // State returns to idle defaults: no sessions, current id 0, and the timer
                // reference dropped without a cancel.
                calls.clear();
                currentCallId = 0;
                timer = null;
            } else {
                EQLog.d(TAG, "The call has not been found in the list, no action");
            }
        }
    }

    /**
     * Ask for a survey
     *
     * @param status Status of call
     */
    private void askForSurvey(int status, final long scenarioId) {
        EQLog.v(TAG, "ask for survey (" + status + ", " + surveyRequested + ")");
        // Does nothing unless onCallTerminated set surveyRequested for a kept, non-SSM call.
        if (this.surveyRequested) {
            final EQService service = EQService.VOICE;

            String survey = null;

            // Maps end ids 0 to 5 onto config entry names; any other value, including -1 for an
            // invalid KPI, uses default.
            switch (status) {
                case 0:
                    survey = "unknown";
                    break;
                case 1:
                    survey = "success";
                    break;
                case 2:
                    survey = "caf";
                    break;
                case 3:
                    survey = "drop";
                    break;
                case 4:
                    survey = "connected";
                    break;
                case 5:
                    survey = "notconnected";
                    break;
                default:
                    survey = "default";
            }

            CellSnapshot snapshot = this.getConfig().getEntry(survey);

            // If the config has no entry for that outcome, the default entry is tried. With
            // neither entry or no survey manager, no survey is requested.
            if (snapshot == null) {
                snapshot = this.getConfig().getEntry("default");
            }

            final EQSurveyImplManager surveyManager = surveyManagers.getSurveyManager();
            if (snapshot != null && surveyManager != null) {
                try {
                    // Passes the entry id and that id plus 1000 as the two survey identifiers; a
                    // technical failure is only logged.
                    surveyManager.requestSurvey(service, EQServiceMode.SLM, scenarioId, snapshot.getId(), snapshot.getId() + 1000,
                            this.getProviderIdentifier());
                } catch (EQTechnicalException e) {
                    EQLog.d(TAG, e, "");
                }
            }
        }
    }

    //endregion
    //region Targeted handler
    public static class VoiceEventHandler extends WeakReferenceHandler<VoiceKpiProvider2> {

        /**
         * The message codes only need to be distinct; dispatchMessage routes on them and ignores
         * unknown codes.
         */
        private static final int NEW_LOGS = 100;
        private static final int ERROR_CODES = 200;
        private static final int TERMINATE_ALL_CALLS = 300;
        private static final int CALL_EVENT = 400;
        private static final int ERROR_MESSAGES = 500;

        /**
         * Default constructor
         *
         * @param provider the {@link VoiceKpiProvider2} to link
         */
        VoiceEventHandler(@NonNull VoiceKpiProvider2 provider, @NonNull Looper looper) {
            super(provider, looper);
        }

        /**
         * Dispatch a terminate all calls message to the target {@link VoiceKpiProvider2}
         */
        public void postTerminateAll() {
            sendEmptyMessage(TERMINATE_ALL_CALLS);
        }

        /**
         * Dispatch a new logs message to the target {@link VoiceKpiProvider2}
         *
         * @param newLogs calls read from the logs
         */
        public void postNewLogs(List<VoiceCallInfo> newLogs) {
            // The list travels as the message object and is copied into a fresh ArrayList in
            // dispatchMessage.
            Message msg = obtainMessage(NEW_LOGS, newLogs);
            sendMessage(msg);
        }

        /**
         * Dispatch a call event message to the target {@link VoiceKpiProvider2}
         */
        void postCallEvent(VoiceCallInfo info) {

            // A single event is wrapped in a one-element list so CALL_EVENT and NEW_LOGS share
            // onReceiveNewLog; they differ only in the forceIdleState flag.
            List<VoiceCallInfo> logs = new ArrayList<VoiceCallInfo>();
            logs.add(info);

            Message msg = obtainMessage(CALL_EVENT, logs);
            sendMessage(msg);
        }

        /**
         * Dispatch a error codes message to the target {@link VoiceKpiProvider2}
         *
         * @param errorCodes error codes of the last call
         */
        public void postErrorCodes(ArrayList<Integer> errorCodes) {

            Message message = obtainMessage(ERROR_CODES, errorCodes);
            sendMessage(message);
        }

        /**
         * Dispatch a error messages message to the target {@link VoiceKpiProvider2}
         *
         * @param errorMessages error messages of the last call
         */
        public void postErrorMessages(ArrayList<String> errorMessages) {

            Message message = obtainMessage(ERROR_MESSAGES, errorMessages);
            sendMessage(message);
        }

        @Override
        public void dispatchMessage(final VoiceKpiProvider2 provider, Message msg) {
            // Runs on the handler's looper. Each list payload is copied into an ArrayList before
            // the provider method runs.
            switch (msg.what) {

                case NEW_LOGS: {
                    ArrayList<VoiceCallInfo> args = new ArrayList<VoiceCallInfo>();
                    for (VoiceCallInfo messageArg : (List<VoiceCallInfo>) msg.obj) {
                        args.add(messageArg);
                    }
                    // Log lists are processed with forceIdleState true, so tracked calls missing
                    // from the list are closed.
                    provider.onReceiveNewLog(args, true);
                }
                break;

                case CALL_EVENT: {
                    ArrayList<VoiceCallInfo> args = new ArrayList<VoiceCallInfo>();
                    for (VoiceCallInfo messageArg : (List<VoiceCallInfo>) msg.obj) {
                        args.add(messageArg);
                    }
                    // Broadcast events use false, so no call is forced idle by their absence.
                    provider.onReceiveNewLog(args, false);
                }
                break;

                case TERMINATE_ALL_CALLS: {
                    // Closes every tracked call as if the logs reported its end.
                    provider.terminateAllCalls();
                }
                break;

                case ERROR_CODES: {
                    ArrayList<Integer> errorCodes = new ArrayList<Integer>();
                    for (Integer messageArg : (List<Integer>) msg.obj) {
                        errorCodes.add(messageArg);
                    }
                    // Error codes and messages only cancel the outgoing-call timer and get logged;
                    // the failure details are read from errorCollector at termination.
                    provider.onErrorCodes(errorCodes);
                }
                break;

                case ERROR_MESSAGES: {
                    ArrayList<String> errorMessages = new ArrayList<String>();
                    for (String messageArg : (List<String>) msg.obj) {
                        errorMessages.add(messageArg);
                    }
                    provider.onErrorMessages(errorMessages);
                }
                break;

                default:
                    break;
            }
        }
    }
    //endregion
}
