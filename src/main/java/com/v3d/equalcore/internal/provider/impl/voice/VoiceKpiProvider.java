package com.v3d.equalcore.internal.provider.impl.voice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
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
import com.v3d.equalcore.internal.handsfreedetection.enums.HandsFreeConnectionState;
import com.v3d.equalcore.internal.handsfreedetection.enums.HandsFreeVoiceKit;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.criteria.TrackedEntryCriteria;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;
import com.v3d.equalcore.internal.kpi.voice.SlmStatusCalculator;
import com.v3d.equalcore.internal.kpi.voice.VoiceConfig;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.base.EQVoiceKpi;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.EQVoiceCallHangup;
import com.v3d.equalcore.internal.provider.events.EQVoiceCallStarted;
import com.v3d.equalcore.internal.provider.events.HeadsetEventChanged;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.provider.impl.voice.utils.VoiceCallInfo;
import com.v3d.equalcore.internal.provider.impl.voice.utils.VoiceCallState;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.HandOverTracker;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.UserPreferenceReader;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoWifiDurationCalculator;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceCallTypeClassifier;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceKpiBearerUpdater;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceNetworkCapabilities;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverAnalyzer;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverDataResolver;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverDataTracker;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.j.ExtraEventCollector;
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
 * This class is used to create EQVoiceKpi.<br>
 * A call is defined by three steps :
 * <br>
 * <li> Dialing
 * <br>
 * <li> Ringing
 * <br>
 * <li> Active
 */
public class VoiceKpiProvider extends AbstractVoiceKpiProvider implements EQSurveyConsumer {

    /**
     * Calls are kept in calls by id. Receiver events and the outgoing-call timeout are funnelled
     * through callHandler onto one looper. A valid call that has hung up waits in waitingCalls
     * until EndCallTask finishes it.
     */
    private static final String TAG = "V3D-EQ-VOICE-SLM";

    /**
     * Both permissions are checked together in onInit, and without them the provider is disabled.
     */
    private static final String[] REQUIRED_PERMISSIONS = { Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_PHONE_STATE };

    private @NonNull
    final
    VoiceKpiSender kpiStorage;

    /**
     * Service that will be used to track Gps during this SLM serie
     */
    private final @NonNull VoiceLocationCollector gpsCollector;

    /**
     * Service used to register events to get information during a call
     */
    private KpiProviderCallback kpiListener;

    /**
     * The Phone state receiver
     */
    private PhoneStateReceiver stateReceiver;

    /**
     * List of the registered calls
     */
    private final SparseArray<VoiceKpiCollector> calls = new SparseArray<>();

    /**
     * List of the registered calls that have been hang up but not finished, waiting for the final VSC value
     */
    private final ArrayList<VoiceKpiCollector> waitingCalls = new ArrayList<>();

    /**
     * Is a survey will need to be launched
     */
    private boolean surveyPending = false;

    /**
     * Current call id
     */
    private int currentCallId = 0;

    /**
     * Timer that will be created or cancel upon call receive events
     */
    private Timer callTimer;

    /**
     * Anonymous filter for KPI
     */
    private final @NonNull
    KpiAnonymousFilter anonymousFilter;

    /**
     * Handler used after receiving an event (log or external state). IT will link a new event to a call or dispatch it correctly
     */
    private final CallEventHandler callHandler;

    @NonNull
    private final KpiProviderService eventRegistry;

    /**
     * EQSurveyImplManager provider
     */
    private final @NonNull ManagerRegistry surveyManagerProvider;

    @NonNull
    private final VoiceNetworkCapabilities voiceDataStore;

    VoiceKpiProvider(@NonNull Context context,
                     @NonNull TrackedEntryCriteria config,
                     @NonNull KpiAnonymousFilter anonymousFilter,
                     @NonNull KernelManager kernelManager,
                     @NonNull PermissionChecker permissionChecker,
                     @NonNull KpiProviderService.SnapshotCallback snapshotCallback,
                     @NonNull KpiProviderService eventRegistry,
                     @NonNull LocationClient locationClient,
                     @NonNull ManagerRegistry surveyManagerProvider,
                     @NonNull Looper looper) {

        super(context,
                config,
                kernelManager,
                permissionChecker,
                eventRegistry,
                locationClient,
                looper,
                snapshotCallback, 2);
        this.eventRegistry = eventRegistry;
        this.surveyManagerProvider = surveyManagerProvider;
        this.anonymousFilter = anonymousFilter;

        //Initialize KPI storage
        kpiStorage = new VoiceKpiSender();
        //Initialize data store.
        voiceDataStore = new VoiceNetworkCapabilities(telephonyManager);
        // Instantiate voice gps collector
        gpsCollector = new VoiceLocationCollector(context,
                config.getGps(),
                eventRegistry,
                kpiStorage,
                looper);
        // The handler holds the provider only weakly and runs on the given looper, so call events
        // are processed one at a time on that thread.
        callHandler = new CallEventHandler(this, looper);
    }

    /**
     * Stops ongoing timers
     */
    private void cancelCallTimer() {
        // A cancelled java.util.Timer cannot schedule again, so startOutgoingCall always creates a
        // new one.
        if (callTimer != null) {
            callTimer.cancel();
        }
    }

    /**
     * @return Do we need to bring this survey
     */
    private boolean needsSurvey() {
        // A survey is deferred to EndCallTask only when a "drop" or "caf" cell is configured.
        return surveyPending
                && (getConfig().getEntry("drop") != null || getConfig().getEntry("caf") != null);
    }

    /**
     * @return true if the device is voice capable (always true before API 22)
     */
    private boolean isVoiceCapable() {
        // TelephonyManager.isVoiceCapable exists only from API 22, so older devices are taken as
        // voice capable.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || telephonyManager.isVoiceCapable();
    }

    /**
     * This method is called when we don't need the call listener anymore
     */
    private void unregisterCallListener() {
        // kpiListener holds only the most recent call's listener, because registerKpiListener
        // overwrites it for each new call.
        if (kpiListener != null) {
            eventRegistry.notifyProviders(kpiListener);
        }
    }

    @Override
    public String getProviderIdentifier() {
        return EQServiceFactory.fromService(EQService.VOICE).getConfigName();
    }

    @Override
    public String[] getRequiredPermissions2() {
        return REQUIRED_PERMISSIONS;
    }

    @NonNull
    @Override
    public HashSet<EQKpiEvents> getSupportedEvents() {
        // The parent set is extended, so events of the base provider stay supported.
        final HashSet<EQKpiEvents> requiredEvents = super.getSupportedEvents();
        requiredEvents.add(EQKpiEvents.VOICE_CALL_HANGUP);
        requiredEvents.add(EQKpiEvents.VOICE_CALL_STARTED);
        requiredEvents.add(EQKpiEvents.VOICE_CALL_ENDED_NO_VSC);
        return requiredEvents;
    }

    @Override
    protected boolean isLocationRequired() {
        return DeviceUtils.isPhoneTypeSet(appContext) && isVoiceCapable();
    }

    @Override
    public void onReceiveSurvey(final EQSurveyImpl workerToHandle, EQSurveyORM db, int messageId) {
        EQLog.i(TAG, "onReceiveSurvey()");
        EQSurveyImplManager surveyManager = surveyManagerProvider.getSurveyManager();

        if (workerToHandle != null && surveyManager != null) {
            EQLog.i(TAG, "Received survey Worker : " + workerToHandle);
            surveyManager.handleSurvey(workerToHandle, db);
        } else {
            EQLog.w(TAG, "No Survey Worker found");
        }
    }

    @Override
    public void onEnable() {
        // This guard prevents registering the receiver and the survey consumer twice.
        if (running.get()) {
            EQLog.w("V3D-EQ-KPI-PROVIDER", "Voice service is already running");
            return;
        }
        if (isEnabledByConfig()) {
            EQLog.i(TAG, "Service is enabled");

            if (isAvailable()) {
                super.onEnable();
                // Register the Phone State receiver
                running.set(true);
                stateReceiver = new PhoneStateReceiver();
                // The same receiver takes two filters, and the single unregisterReceiver in
                // onDisable removes both registrations.
                getAppContext().registerReceiver(stateReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
                getAppContext().registerReceiver(stateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

                // Register to Surveys
                try {
                    EQSurveyImplManager surveyManager = surveyManagerProvider.getSurveyManager();
                    // A missing survey manager only disables surveys, and calls are still
                    // collected.
                    if (surveyManager != null)
                        surveyManager.addSurveyConsumer(getProviderIdentifier(), this);
                } catch (EQFunctionalException e) {
                    EQLog.d(TAG, "Can't add surveyConsumerInterface : " + e);
                }

            } else {
                EQLog.i(TAG, "Miss PROCESS_OUTGOING_CALLS & READ_PHONE_STATE permissions or phone capabilities");
            }

        } else {
            EQLog.i(TAG, "Service is disabled");
        }
    }

    @Override
    public void onDisable() {
        EQLog.i(TAG, "stopProvider");
        super.onDisable();

        //Remove Receiver
        if (stateReceiver != null) {
            try {
                // IllegalArgumentException means the receiver was no longer registered, for
                // example after it unregistered itself in onReceiveProtected.
                getAppContext().unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException e) {
                EQLog.d(TAG, e, "");
            }
            stateReceiver = null;

            //Cancel all polling timers
            if (calls != null) {
                for (int ongoingCall = 0; ongoingCall < calls.size(); ongoingCall++) {
                    calls.valueAt(ongoingCall).cancelPollTimer();
                }
            }
        }

        // Unregister to Surveys
        try {
            EQSurveyImplManager surveyManager = surveyManagerProvider.getSurveyManager();
            if (surveyManager != null)
                surveyManager.removeSurveyConsumer(getProviderIdentifier());
        } catch (EQFunctionalException e) {
            EQLog.d(TAG, "Can't unregister surveyConsumerInterface : " + e);
        }

        // Collectors still in progress are dropped without termination, so no KPI is produced for
        // a call that is ongoing when the provider is disabled.
        calls.clear();
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
        running.set(false);
    }

    /**
     * Try to reuse the current call or create a new call
     *
     * @param info The new event
     */
    private void handleCallEvent(VoiceCallInfo info) {
        EQLog.v(TAG, "Receive a new event (" + info + ")");
        synchronized (calls) {
            // Only DIAL and ALERT can open a call, so only they are checked against a call already
            // in the pool. Every other state goes straight to processCallEvent.
            if (info.getState() == VoiceCallState.DIAL
                    || info.getState() == VoiceCallState.ALERT) {
                //Dialing or alerting event, check for a remaining call
                VoiceKpiCollector currentProcessingCall = calls.get(info.getCallId());

                if (currentProcessingCall != null) { //Call in the pool
                    // Numbers differ when the stored number is non-null and not equal, or when it
                    // is null and the new one is not. Two null numbers count as the same call.
                    if ((currentProcessingCall.getPhoneNumber() != null && !currentProcessingCall.getPhoneNumber().equals(info.getNumber()))
                            || (currentProcessingCall.getPhoneNumber() == null && info.getNumber() != null)) {
                        //The two log events represents' different numbers => twoCallAtTheSameTime

                        EQLog.v(TAG, "Number from current call : " + currentProcessingCall.getPhoneNumber());
                        EQLog.v(TAG, "Number from new event : " + info.getNumber());
                        EQLog.v(TAG, "RECEIVE New call event : Non ended call still in the list");
                        currentProcessingCall.setDoubleCallDetected(true);

                        // Once the earlier call has gone off hook it is kept and the new event is
                        // not processed at all. The pending TIMEOUT_IDLE is cancelled as well.
                        if (currentProcessingCall.getOffhookTime() > 0) {
                            EQLog.v(TAG, "Waiting call has received offhook event, ignore new call");
                            //Ignore call if offhookTime was received
                            cancelCallTimer();
                        } else {
                            //Drop the previous call, then let the event be consumed
                            EQLog.w(TAG, "No offhook event for remaining call, ignore it and start a new one");
                            // The earlier call leaves the pool without going through
                            // onCallTerminated, so no KPI is produced for it. Receiver events
                            // always carry call id 0, which is why key 0 is used.
                            currentProcessingCall.addErrorCodes(null);
                            calls.remove(0);

                            processCallEvent(info);
                        }
                    } else {
                        //Same number, keep the current call
                        EQLog.v(TAG, "A call remain, but the phone number is the same, keep going");
                        cancelCallTimer();
                        processCallEvent(info);
                    }
                } else {
                    EQLog.v(TAG, "No remaining call found, keep going");
                    processCallEvent(info);
                }
            } else {
                processCallEvent(info);
            }
        }
    }

    /**
     * Handle call events
     *
     * @param info The new call event
     */
    private void dispatchCallEvent(VoiceCallInfo info) {
        // Cancel the running timer
        cancelCallTimer();

        // Post the message
        switch (info.getState()) {
            // IDLE, ALERT and OFFHOOK fall through to the same enqueue, and any other state is
            // dropped. Every broadcast has already cancelled the outgoing-call timer above.
            case IDLE:

            case ALERT:

            case OFFHOOK:
                callHandler.enqueueCallEvent(info);
                break;

            default:
                break;
        }
    }

    /**
     * Dispatches a new outgoing call and sends a TIMEOUT_IDLE event if the timer is not cancelled within 15 seconds.
     */
    private void startOutgoingCall(final VoiceCallInfo info) {
        // Cancel the running timer
        cancelCallTimer();

        EQLog.d(TAG, "onNewOutgoingCall");

        // Timer to detect whether the call has actually been processed by the system or not.
        callTimer = new Timer("TIMER_VoiceKpiProvider_StartFailOutgoingCallDetection_" + System.currentTimeMillis());
        // If no phone state broadcast cancels this timer within 15000 ms of the outgoing-call
        // broadcast, TIMEOUT_IDLE is enqueued for the call.
        callTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Send an information to forward that the call failed before the application started it
                EQLog.v(TAG, "Timer reached : send TIMEOUT_IDLE");
                // Call id 0 matches the id of the outgoing DIAL, so the timeout reaches the same
                // collector.
                callHandler.enqueueCallEvent(new VoiceCallInfo(System.currentTimeMillis(), 0, VoiceCallState.TIMEOUT_IDLE, null, EQDirection.UNKNOWN, false, true));
            }

        }, 15000L);

        // Dispatch the current call state
        callHandler.enqueueCallEvent(info);
    }

    /**
     * Decide which call handle the received event
     */
    private void processCallEvent(VoiceCallInfo voiceEvent) {

        // -1 marks an event without an id of its own. It is attached to the current call, or
        // dropped if it is an IDLE while no call is tracked.
        if (voiceEvent.getCallId() == -1) {

            EQLog.d(TAG, "Call id is unknown (-1), set the current call id (" + currentCallId + ")");
            // An IDLE event with an unknown call id is ignored when there is no ongoing call
            if (voiceEvent.getState() == VoiceCallState.IDLE && calls.size() == 0) {

                return;
            }

            // Otherwise attach the event to the current call
            voiceEvent.setCallId(currentCallId);
        } else {

            // Check if a call ID greater than the current ID has been received
            if (voiceEvent.getCallId() > currentCallId) {

                // A greater id moves the collector stored under key 0, where receiver-created
                // calls live, to the new id so later events with that id find it. For example, a
                // call opened as 0 followed by an event with id 3 is re-keyed to 3, and
                // currentCallId becomes 3.
                EQLog.i(TAG, "Call ID (" + voiceEvent.getCallId() + " is greater than the current call ID (" + currentCallId + ")");

                // Update the call ID in the collector
                VoiceKpiCollector voiceKpi = calls.get(0);
                if (voiceKpi != null) {
                    calls.remove(0);
                    calls.put(voiceEvent.getCallId(), voiceKpi);
                }
            }

            // Update the current call id
            currentCallId = voiceEvent.getCallId();
        }

        VoiceKpiCollector currentCollector = calls.get(voiceEvent.getCallId());
        if (currentCollector == null) {

            EQLog.i(TAG, "Call (" + voiceEvent.getCallId() + ") not found in the list");

            EQServiceMode serviceMode = EQServiceMode.SLM;

            EQVoiceKpi voiceKpi = new EQVoiceKpi(serviceMode);

            // Location trigger 3 starts one request per call here, except for an SSM voice task.
            // It is stopped in onCallTerminated.
            if (getConfig().getGps().getLocationTrigger() == 3 && !containsItem("EQVoiceTask")) {
                EQLog.v(TAG, "Start GPs on Mode : During Event");

                startRequest(voiceKpi);
            }

            // If this is not the IDL state, create a new collector
            if (voiceEvent.getState() != VoiceCallState.IDLE) {

                // Any state other than IDLE opens a collector when none exists for this id.
                EQLog.i(TAG, "Create a new call");

                // One resolver is shared by this call's classifier, tracker, collector and extra
                // event collector, so they all read the same voice-over-data view.
                final VoiceOverDataResolver dataResolver = new VoiceOverDataResolver(voiceDataStore);
                final HandOverTracker handOverTracker = new HandOverTracker(eventRegistry, voiceKpi.getNetworkInfos());

                // Initialize the new collector
                currentCollector = new VoiceKpiCollector(
                        getAppContext(),
                        getConfig(),
                        serviceMode,
                        voiceEvent.getDirection(),
                        voiceEvent.getCallId(),
                        voiceEvent.getTimestamp(),
                        voiceEvent.getTimestamp(),
                        voiceKpi,
                        new VoWifiDurationCalculator(),
                        new VoiceCallTypeClassifier(dataResolver),
                        new VoiceOverDataTracker(dataResolver, new UserPreferenceReader(getAppContext().getContentResolver())),
                        dataResolver,
                        new VoiceOverAnalyzer(),
                        new VoiceKpiBearerUpdater(),
                        new ExtraEventCollector(dataResolver, eventRegistry, new UserPreferenceReader(getAppContext().getContentResolver())),
                        eventRegistry,
                        new SimInformationWrapper(appContext, anonymousFilter),
                        handOverTracker,
                        anonymousFilter);

                // Register a new listener (for bluetooth)
                registerKpiListener(currentCollector);

                calls.put(voiceEvent.getCallId(), currentCollector);

                // This runs only when a new collector is created, so a redial is checked once per
                // new call against calls that have already ended.
                flagWaitingCallWithSameNumber(voiceEvent);

                // Notify that a new call has started
                dispatchEventWithoutSnapshot(EQKpiEvents.VOICE_CALL_STARTED, new EQVoiceCallStarted(voiceEvent.getTimestamp(), voiceEvent.getNumber(), voiceEvent.getDirection()), System.currentTimeMillis());

            } else {

                // Log
                EQLog.i(TAG, "Received an IDL status without ongoing call, do nothing");
            }

        }

        // If the collector has been found, update the parameters
        if (currentCollector != null) {

            // Set if this is a log enable
            if (voiceEvent.isFromLog()) {
                // Once set by a log event, sessionActive stays true for the rest of the call,
                // since nothing here clears it.
                currentCollector.setSessionActive(true);
            }

            // Log the sessionActive
            EQLog.i(TAG, "logEnable:" + currentCollector.isSessionActive());

            // Save the last status
            currentCollector.onVolteDetected(voiceEvent.getTimestamp(), voiceEvent.getState());

            //Gather the other relative informations
            currentCollector.setPhoneNumber(voiceEvent.getNumber());
            currentCollector.setDirection(voiceEvent.getDirection());

            switch (voiceEvent.getState()) {

                // Track the alert time
                case ALERT:

                    // Track the first time
                    if (currentCollector.getEndOfPeriod() == 0) {
                        // Only the first ALERT time is kept, and repeated ALERT events do not move
                        // it.
                        currentCollector.setAlertingTime(voiceEvent.getTimestamp());
                    }

                    break;

                // Track the off-hook time
                case OFFHOOK:

                    currentCollector.markOffhookTime(voiceEvent.getTimestamp());
                    break;

                // Removal from calls must come before onCallTerminated, which checks calls.size()
                // to decide on the survey and the reset.
                case IDLE:

                    if (voiceEvent.isExtraFlag()) {
                        currentCollector.setTrackingEnabled(true);
                    }

                    // Set hang up time
                    currentCollector.setHangUpTime(voiceEvent.getTimestamp());
                    // Here we finalize the Radio Collection step
                    currentCollector.stopRadioCollection();

                    // Remove current call listener
                    unregisterCallListener();

                    // Remove the collector from the list
                    calls.remove(voiceEvent.getCallId());

                    // Process the terminated call
                    onCallTerminated(currentCollector);

                    break;

                case DIAL:

                    // A repeated DIAL status marks the connection start
                    if (currentCollector.getStatusCode() == voiceEvent.getState().ordinal()) {
                        // A second DIAL finds the status code already equal to DIAL's ordinal and
                        // marks the connection start. For example, DIAL at 1000 sets the call
                        // setup time to 1000, and a second DIAL at 1800 sets the connection start
                        // to 1800.
                        currentCollector.setConnectionStart(voiceEvent.getTimestamp());
                    } else {
                        EQLog.v(TAG, "Set dialing start");
                        // Save the dialing start time
                        currentCollector.setCallSetupTime(voiceEvent.getTimestamp());
                    }

                    // Update the current status code
                    currentCollector.setStatusCode(voiceEvent.getState().ordinal());

                    break;

                case ACTIVE:

                    // Save the pick up time
                    if (currentCollector.getPickUpTime() == 0) {
                        // Only the first ACTIVE time counts as pick-up.
                        currentCollector.setPickUpTime(voiceEvent.getTimestamp());
                    }

                    break;

                // TIMEOUT_IDLE comes from the 15 s outgoing-call timer. With an off-hook time the
                // call is closed like an IDLE; without one only its listeners are released. Either
                // way it is removed and terminated.
                case TIMEOUT_IDLE:

                    // If an Offhook event has been received, consolidate the call
                    if (currentCollector.getOffhookTime() > 0) {

                        EQLog.v(TAG, "TIMEOUT_IDLE : OffHook received : consolidate call");

                        // Set the hang up time
                        currentCollector.setHangUpTime(voiceEvent.getTimestamp());
                        // Here we finalize the Radio Collection step
                        currentCollector.stopRadioCollection();
                    } else {

                        EQLog.v(TAG, "TIMEOUT_IDLE : No OffHook found");
                        currentCollector.unregisterListeners();
                    }

                    // In all case, delete the collector from the list
                    calls.remove(voiceEvent.getCallId());

                    // Process the terminated call
                    onCallTerminated(currentCollector);

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * @param voiceParams all voice params conf
     * @return Redialing time for 4C grade
     */
    private static int computeRedialDelay(VoiceConfig voiceParams) {
        // 5000 ms is kept when there is no config, when cell 4 is absent, or when neither depth
        // nor the threshold is positive.
        int inRedialingTime = 5000;//default

        if (voiceParams != null) {

            // Check whether the configuration contains an OK4C status
            if (voiceParams.hasValue(4) && voiceParams.getCell(4) != null) {

                SlmStatusCalculator ok4C = voiceParams.getCell(4);
                // The larger positive value of depth and SAMEPHONE_REDIAL_DELAY wins. For example,
                // depth 8000 with threshold 6000 gives 8000, depth 0 with threshold 6000 gives
                // 6000, and both at 3000 gives 3000.
                int redialingFromOK4C = 0;
                if (ok4C != null) {
                    Integer redialObj = ok4C.getThreshold("SAMEPHONE_REDIAL_DELAY");
                    if (redialObj != null) redialingFromOK4C = redialObj;
                }

                // Use the depth value or redialDelay, in order to wait enough time to check whether the call is the last one or not
                if (voiceParams.getDepth() > 0 && voiceParams.getDepth() > redialingFromOK4C)
                    inRedialingTime = voiceParams.getDepth();
                else if (redialingFromOK4C > 0 && redialingFromOK4C > voiceParams.getDepth())
                    inRedialingTime = redialingFromOK4C;
                else if (voiceParams.getDepth() > 0 && redialingFromOK4C > 0 && redialingFromOK4C == voiceParams.getDepth()) {
                    inRedialingTime = voiceParams.getDepth();
                }
            }
        } else
            EQLog.w(TAG, "No VoiceParams found.");

        return inRedialingTime;
    }

    /**
     * Method called by the handler when new call events have been received
     *
     * @param data Logs to handle
     */
    private void onNewLogs(ArrayList<VoiceCallInfo> data) {

        EQLog.d(TAG, "onReceiveNewLog : " + data);

        // Call the method handleCallEvent
        for (VoiceCallInfo callInfo : data) {
            // Events are handled in list order, and each list holds one event.
            handleCallEvent(callInfo);
        }
    }

    @Override
    public void onInit() {
        EQLog.i(TAG, "alertPermissionsChange()");
        // onInit both starts and stops the provider: config off or missing permissions disable a
        // running provider.
        if (isEnabledByConfig() && permissionChecker.arePermissionsGranted(REQUIRED_PERMISSIONS)) {
            if (!running.get()) {
                onEnable();
            }
        } else {
            onDisable();
        }
    }

    /**
     * Method used to check whether a call passed in argument has the same phone number as a waiting call that ended within the configured redial delay
     *
     * @param voiceEvent The current running call
     */
    private void flagWaitingCallWithSameNumber(VoiceCallInfo voiceEvent) {

        // Without a number nothing can be matched, and no waiting call is flagged.
        EQLog.i(TAG, "flagWaitingCallWithSameNumber(" + voiceEvent.getNumber() + ")");

        // Check if the number parameter is null
        if (voiceEvent.getNumber() != null) {

            // Synchronize the list before using it
            synchronized (waitingCalls) {

                if (waitingCalls.size() > 0) {

                    // Loop on the list
                    for (VoiceKpiCollector callCollector : waitingCalls) {

                        // PhoneNumberUtils.compare matches loosely, so differently formatted forms
                        // of the same number count as equal.
                        EQLog.d(TAG, "Check if the current number is equal to " + callCollector.getPhoneNumber());

                        // Check if the telephone number is equal to the passed number
                        if (PhoneNumberUtils.compare(voiceEvent.getNumber(), callCollector.getPhoneNumber())) {

                            // Check If the ongoing call start before the redialling wait time have passed or not
                            if (isRedialDelayPending(callCollector.getHangUpTime(), voiceEvent.getTimestamp())) {

                                // Add the redialling error
                                ArrayList<Integer> errorCodes = new ArrayList<>();
                                // Integer.MAX_VALUE is the error code that marks the earlier
                                // waiting call, not the new one, as redialled within the delay.
                                errorCodes.add(Integer.MAX_VALUE);
                                callCollector.addErrorCodes(errorCodes);
                            }
                        } else {

                            EQLog.i(TAG, "Redialing threshold time for a same number is passed");
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the KPI of a terminated call, updates its position and dispatches it if everything is ok
     *
     * @param collector collector to process
     */
    private void onCallTerminated(VoiceKpiCollector collector) {

        // Variables
        int endId = -1;
        // endId and scenarioId stay -1 for an invalid KPI. askForSurvey maps -1 to no key and
        // falls back to the "default" cell.
        long scenarioId = -1L;

        // VOICE_CALL_ENDED_NO_VSC is sent for every terminated call before validity is checked.
        // VOICE_CALL_HANGUP follows only for a valid KPI, either here or later from EndCallTask.
        EQLog.v(TAG, "The call is terminated (" + collector + ")");

        // Check whether the collector is valid
        if (collector != null) {

            ArrayList<Integer> errorCodes = new ArrayList<>();
            collector.addErrorCodes(errorCodes);

            // Create the KPI
            EQVoiceKpi voiceKpi = collector.finalizeSession();

            // Notify that the call ended, without VSC
            dispatchEventWithoutSnapshot(EQKpiEvents.VOICE_CALL_ENDED_NO_VSC, new EQVoiceCallHangup(voiceKpi, collector.getDefaultSim()), System.currentTimeMillis());

            // Finalize the GPS part of the KPI
            if (!getConfig().getGps().isEnabled() || containsItem("EQVoiceTask")) {
                // If GPS is not enabled or it is a Voice SSM Task, automatically considere that the GPS part is finished to save the KPI
                voiceKpi.setExtraGpsCollected(true);
            } else if (getConfig().getGps().getLocationTrigger() == 4) {
                EQLog.v(TAG, "Start Gps on Mode : ON_EVENT");
                // Delegate the gps step to the location collector
                gpsCollector.collectExtraInfo(voiceKpi);
            } else if (getConfig().getGps().getLocationTrigger() == 3 && !voiceKpi.isExtraGpsCollected()) {
                // Trigger 3 stops the location request started when the call opened, and marks the
                // location part done.
                stopRequest(voiceKpi);
                voiceKpi.setExtraGpsCollected(true);
                kpiStorage.sendIfComplete(voiceKpi, surveyManagerProvider);
            }

            // Only a valid KPI (or an SSM voice task) is processed further
            if (collector.isNumberAnonymous(errorCodes, anonymousFilter) || containsItem("EQVoiceTask")) {

                // Save the scenario ID, the end ID and throw the new KPI
                endId = voiceKpi.getVoiceKpiPart().getEndId();
                scenarioId = voiceKpi.getScenarioId();

                // Log
                EQLog.i(TAG, "Result=" + voiceKpi);
                EQLog.d(TAG, "Number = " + voiceKpi.getVoiceKpiPart().getPhoneNumber());
                EQLog.d(TAG, "Dialing = " + collector.getCallSetupTime());
                EQLog.d(TAG, "Establishing = " + collector.getConnectionStart());
                EQLog.d(TAG, "Offhook = " + collector.getOffhookTime());
                EQLog.d(TAG, "Alerting = " + collector.getEndOfPeriod());
                EQLog.d(TAG, "Active = " + collector.getPickUpTime());
                EQLog.d(TAG, "Idle = " + collector.getHangUpTime());
                EQLog.d(TAG, "Dialing = " + voiceKpi.getVoiceKpiPart().getDialingTime());
                EQLog.d(TAG, "Establishing = " + voiceKpi.getVoiceKpiPart().getEstablishingTime());
                EQLog.d(TAG, "Ringing = " + voiceKpi.getVoiceKpiPart().getOutConnectedTime());
                EQLog.d(TAG, "Active = " + voiceKpi.getVoiceKpiPart().getConnectedTimeAgg());
                EQLog.d(TAG, "Session time = " + voiceKpi.getVoiceKpiPart().getOutSessionTime());
                EQLog.d(TAG, "Status = " + voiceKpi.getVoiceKpiPart().getEndId());
                EQLog.d(TAG, "Direction = " + voiceKpi.getVoiceKpiPart().getDirection());
                EQLog.d(TAG, "Logs = " + collector.isSessionActive());
                EQLog.d(TAG, "Handset Detected : " + collector.getHandsFreeKit());

                // surveyPending is set only for a valid call outside an SSM voice task, so invalid
                // calls alone never raise a survey.
                if (!containsItem("EQVoiceTask")) {
                    // Request a survey if necessary
                    surveyPending = true;
                } else {
                    EQLog.i(TAG, "SSM Voice Task, do not add Kpi or show survey");
                }
                //Flag it until we are done with it
                synchronized (waitingCalls) {
                    // The call stays here until EndCallTask removes it, which lets a redial to the
                    // same number be flagged against it.
                    waitingCalls.add(collector);
                }

                // Wait for the final status if status calculation is enabled
                if (getConfig().getTracker().isRoaming()) {
                    // Start polling
                    collector.startPeriodicCollection();
                    // Finish the call once the redial delay has passed
                    Timer timer = new Timer();
                    // The redial delay is the wait before EndCallTask, so the call remains
                    // matchable in waitingCalls for that long.
                    int delayedTime = computeRedialDelay(getConfig().getTracker());

                    EQLog.i(TAG, "EndCall Timer fired in : " + delayedTime + " ms");
                    timer.schedule(new EndCallTask(collector), delayedTime);
                } else {
                    EQLog.i(TAG, "Logs are enabled, or status calculation is disabled from config, don't launch call analysis for Jelly Bean process");
                    // Notify the hang up without waiting for the final status
                    dispatchEventWithoutSnapshot(EQKpiEvents.VOICE_CALL_HANGUP, new EQVoiceCallHangup(voiceKpi, collector.getDefaultSim()), System.currentTimeMillis());

                    // Save the KPI unless this is an SSM voice task
                    if (!containsItem("EQVoiceTask")) {
                        // Without status calculation no EndCallTask runs, so the radio part is
                        // marked done here.
                        EQLog.d(TAG, "No more callbacks for SSM voice: save Kpi");
                        voiceKpi.setExtraRadioCollected(true);
                        kpiStorage.sendIfComplete(voiceKpi, surveyManagerProvider);
                    } else {
                        EQLog.i(TAG, "SSM Voice Task, do not save Kpi");
                    }
                }
            } else {
                EQLog.i(TAG, "KPI not valid");
                EQLog.d(TAG, "Number = " + collector.getPhoneNumber());
                EQLog.d(TAG, "Dialing = " + collector.getCallSetupTime());
                EQLog.d(TAG, "Establishing = " + collector.getConnectionStart());
                EQLog.d(TAG, "Offhook = " + collector.getOffhookTime());
                EQLog.d(TAG, "Alerting = " + collector.getEndOfPeriod());
                EQLog.d(TAG, "Active = " + collector.getPickUpTime());
                EQLog.d(TAG, "Idle = " + collector.getHangUpTime());
                EQLog.d(TAG, "Logs = " + collector.isSessionActive());
            }

            // Once no call remains, ask for the survey if needed
            if (calls.size() == 0) {
                // Survey and reset happen only when no other call is tracked, so an overlapping
                // call postpones them to its own termination.
                if (!containsItem("EQVoiceTask")) {
                    // Ask for the survey now unless the end call task will do it
                    if (!(needsSurvey() && getConfig().getTracker().isRoaming())) {
                        // The survey is asked for now unless a drop or caf survey is possible and
                        // EndCallTask will ask with the final status.
                        askForSurvey(endId, scenarioId);
                        surveyPending = false;
                    }
                } else {
                    EQLog.i(TAG, "SSM Voice Task, do not add Kpi or show survey");
                    surveyPending = false;
                }
                // Reset the call tracking state
                calls.clear();
                // The next broadcast call always starts with id 0, so the counter goes back to 0.
                currentCallId = 0;
                callTimer = null;
            } else {
                EQLog.d(TAG, "The call has not been found in the list, no action");
            }
        }
    }

    /**
     * Method used to check whether the ongoing call start before the redialling wait time have passed or not
     *
     * @return true if the time is not passed, false else
     */
    private boolean isRedialDelayPending(long previousStartTime, long currentStartTime) {

        // Variables
        int delay;
        long difference;

        EQLog.d(TAG, "checkRedialDelay()");
        // For example, a previous hang-up at 10000, a new call at 13000 and a delay of 5000 give a
        // difference of 3000 < 5000, so the delay is pending. Without SAMEPHONE_REDIAL_DELAY in
        // cell 4 the result is always false. At the caller the first argument is the earlier
        // call's hang-up time.
        boolean result = false;

        // Check if the configuration contains the KPI OK4C
        if (getConfig().getTracker().hasValue(4) && getConfig().getTracker().getCell(4).getThreshold("SAMEPHONE_REDIAL_DELAY") != null) {

            // Get the delay from the configuration
            delay = getConfig().getTracker().getCell(4).getThreshold("SAMEPHONE_REDIAL_DELAY");

            // Difference between the two timestamps
            difference = currentStartTime - previousStartTime;

            EQLog.d(TAG, "Difference between timestamps : " + difference);
            EQLog.d(TAG, "Delay from config : " + delay);

            if (difference < delay) {
                result = true;
                EQLog.d(TAG, "Delay Not Passed");
            } else {
                EQLog.d(TAG, "Delay Passed");
            }
        } else {
            EQLog.d(TAG, "Didn't find rule to handle Redialing delay for same phone number");
        }

        // Return the result
        return result;
    }

    /**
     * Method used to register the KPI module into system to listen bluetooth and headset information
     *
     * @param collector collector to register with
     */
    private void registerKpiListener(final VoiceKpiCollector collector) {

        // Create the listener
        kpiListener = new KpiProviderCallback() {

            @Override
            public void onKpiEvent(EQKpiEvents event, long timeStamp, boolean wasPollTriggered, EQKpiEventInterface kpiInterface, EQSnapshotKpi snapshotKpi) {

                EQLog.i(TAG, "Received event : " + event);
                AudioManager audioManager = (AudioManager) getAppContext().getSystemService(Context.AUDIO_SERVICE);
                switch (event) {
                    case BLUETOOTH_ACTION_AUDIO_STATE_CHANGED:
                    case BLUETOOTH_CONNECTION_STATE_CHANGED:
                    case WIRED_HEADSET_STATE_CHANGED:
                        // A headset event counts when it reports CONNECTED, or for any of these
                        // events while Bluetooth SCO is on. The kit flag is only ever set here,
                        // never cleared.
                        if (kpiInterface instanceof HeadsetEventChanged
                                && (((HeadsetEventChanged) kpiInterface).getConnectionState() == HandsFreeConnectionState.CONNECTED
                                || (audioManager != null && audioManager.isBluetoothScoOn()))) {
                            //Update the collector by analyzing the event received (bluetooth or wired headset plugged)
                            EQLog.v(TAG, "Bluetooth Device detected during call");
                            collector.setHandsFreeKit(HandsFreeVoiceKit.KIT_DETECTED);
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public @NonNull HashSet<EQKpiEvents> getEvents() {

                return new HashSet<EQKpiEvents>() {
                    {
                        add(EQKpiEvents.BLUETOOTH_ACTION_AUDIO_STATE_CHANGED);
                        add(EQKpiEvents.BLUETOOTH_CONNECTION_STATE_CHANGED);
                        add(EQKpiEvents.WIRED_HEADSET_STATE_CHANGED);
                    }
                };
            }

            @Override
            public String getIdentifier() {
                return "VoiceKpiProvider";
            }

        };
        // Service register
        eventRegistry.updateProviders(kpiListener);

        // Check if a bluetooth device is already in communication mode to set the kit
        AudioManager audioManager = (AudioManager) getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // SCO already on at call start produces no state change event, so it is checked once here.
        if (audioManager != null && audioManager.isBluetoothScoOn()) {
            EQLog.v(TAG, "Bluetooth Device communication detected on call start");
            collector.setHandsFreeKit(HandsFreeVoiceKit.KIT_DETECTED);
        }
    }

    /**
     * Launch survey impl and associate it with an experiment.
     *
     * @param endId         VSC status code
     * @param experimentIds Experiment ID to associate with
     */
    private void askForSurvey(int endId, long experimentIds) {

        EQLog.v(TAG, "ask for survey (" + endId + ", " + surveyPending + ")");
        if (surveyPending) {
            // "default" is the fallback cell when endId has no mapping or its cell is not
            // configured.
            String key2 = "default",
                    key = null;

            //Find correct cell
            switch (endId) {
                // An endId of -1 or above 5 leaves key null.
                case 0:
                    key = "unknown";
                    break;
                case 1:
                    key = "success";
                    break;
                case 2:
                    key = "caf";
                    break;
                case 3:
                    key = "drop";
                    break;
                case 4:
                    key = "connected";
                    break;
                case 5:
                    key = "notconnected";
                    break;
            }

            //Check if we have a key
            EQSurveyImplManager surveyManager = surveyManagerProvider.getSurveyManager();
            CellSnapshot resultCell = null;
            if (key != null) {
                resultCell = getConfig().getEntry(key);
            }
            //If cell is null too, get default
            if (resultCell == null) {
                resultCell = getConfig().getEntry(key2);
            }
            if (resultCell != null && surveyManager != null) {
                try {
                    // The second id is the cell id plus 1000, so cell 7 gives 1007.
                    surveyManager.requestSurvey(EQService.VOICE, EQServiceMode.SLM, experimentIds, resultCell.getId(),
                            resultCell.getId() + 1000,
                            getProviderIdentifier());
                } catch (EQTechnicalException e) {
                    EQLog.d(TAG, e, "");
                }
            }
        }
    }

    /**
     * Receiver that will bring us the Phone status information when changed (voice calls)
     */
    public class PhoneStateReceiver extends SafeModeReceiver {

        public PhoneStateReceiver() {
        }

        @Override
        public void onReceiveProtected(Context context, Intent intent) {
            // A receiver that is no longer the current stateReceiver unregisters itself instead of
            // handling the broadcast.
            if (stateReceiver != null && stateReceiver == this) {
                //Get the state first
                String stringState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

                long stateTimeStamp = System.currentTimeMillis();

                // Incoming calls carry EXTRA_INCOMING_NUMBER, while the outgoing-call broadcast
                // carries the dialled number in its own extra.
                String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                //If incomming number is null, try with the phone_number provided by the system upon outgoing calls
                if (number == null) {
                    number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
                }

                EQDirection direction = EQDirection.UNKNOWN;
                VoiceCallState state;

                String action = intent.getAction();
                if (null != action) {
                    EQLog.d("V3D-EQ-KPI-PROVIDER", ">> :" + action);
                }
                boolean isOutgoing = Intent.ACTION_NEW_OUTGOING_CALL.equals(action);
                // The number is logged empty when phone numbers must be anonymised.
                EQLog.i(TAG, "Service receive information (" + stringState + ","
                        + (anonymousFilter.shouldBeAnonymous(AnonymousFilter.PHONE_NUMBER) ? "" : number) + ","
                        + (isOutgoing ? "OUTGOING" : "INCOMING") + ")");

                //Translate Android state to the ones of EQ
                if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stringState)) {
                    state = VoiceCallState.OFFHOOK;
                } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stringState)) {
                    state = VoiceCallState.IDLE;
                } else {
                    // Any state other than OFFHOOK or IDLE, including RINGING or a missing extra,
                    // is mapped to ALERT.
                    state = VoiceCallState.ALERT;
                }


                // The outgoing broadcast is checked first. It carries no EXTRA_STATE, so its state
                // was mapped to ALERT and would otherwise be taken for an incoming call.
                if (isOutgoing) {
                    //OUTGOING means the event comes from ACTION_NEW_OUTGOING_CALL
                    direction = EQDirection.OUTGOING;
                    EQLog.i(TAG, "Voice Log Event set OUTGOING");

                    // Create the call
                    VoiceCallInfo callInfo = new VoiceCallInfo(stateTimeStamp, 0, VoiceCallState.DIAL, number, direction, false);

                    startOutgoingCall(callInfo);
                } else if (state == VoiceCallState.ALERT) {
                    direction = EQDirection.INCOMING;
                    EQLog.i(TAG, "Voice Log Event set INCOMING");
                    VoiceCallInfo callInfo = new VoiceCallInfo(stateTimeStamp, 0, state, number, direction, false);
                    dispatchCallEvent(callInfo);
                } else if (state != VoiceCallState.IDLE || !ConnectivityUtils.isInCall(getAppContext().getApplicationContext())) {
                    //If android state is neither and ongoing call, nor an incoming call then it is defined as unknown
                    EQLog.i(TAG, "Voice Log Event set UNKNOWN");
                    // IDLE is forwarded only once ConnectivityUtils reports no call any more,
                    // while OFFHOOK is always forwarded.
                    VoiceCallInfo callInfo = new VoiceCallInfo(stateTimeStamp, 0, state, number, direction, false);
                    dispatchCallEvent(callInfo);
                } else {
                    //Idle state but still active call
                    EQLog.i(TAG, "Receive idle state but detect a call from android API");
                }
            } else {
                // In case of, ensure to unregister the receiver
                try {
                    getAppContext().unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    EQLog.d(TAG, e, "");
                }
            }
        }
    }

    /**
     * Finishes a call once the redial delay has passed
     */
    private class EndCallTask extends TimerTask {

        private VoiceKpiCollector collector;

        private EndCallTask(VoiceKpiCollector collector) {
            this.collector = collector;
        }

        @Override
        public void run() {
            //Remove collector from the facultative-VSC-list
            synchronized (waitingCalls) {
                // This runs on the Timer's own thread, not the handler looper. Leaving
                // waitingCalls first stops later calls from being flagged as redials of this one.
                waitingCalls.remove(collector);
            }
            // Radio collection is stopped before the session is finalized again, this time after
            // the redial delay.
            collector.stopRadioCollection();
            //Finish calculation
            EQVoiceKpi voiceKpi = collector.finalizeSession();

            // Save the KPI unless this is an SSM voice task
            if (!containsItem("EQVoiceTask")) {
                EQLog.d(TAG, "No more callbacks for SSM voice: save Kpi");
                voiceKpi.setExtraRadioCollected(true);
                kpiStorage.sendIfComplete(voiceKpi, surveyManagerProvider);
            } else {
                EQLog.i(TAG, "SSM Voice Task, do not save Kpi");
            }

            // Only reached with a pending survey and a drop or caf cell configured.
            if (needsSurvey()) {
                askForSurvey(voiceKpi.getVoiceKpiPart().getEndId(), voiceKpi.getScenarioId());
                surveyPending = false;
            }
            // Post the END_METHOD status to forward that the call is done and we have VSC
            dispatchEventWithoutSnapshot(EQKpiEvents.VOICE_CALL_HANGUP, new EQVoiceCallHangup(voiceKpi, collector.getDefaultSim()), System.currentTimeMillis());
        }
    }

    /**
     * Handler used to manage call events (log calls or "live mode" detection of a call)
     */
    private static class CallEventHandler extends WeakReferenceHandler<VoiceKpiProvider> {

        CallEventHandler(@NonNull VoiceKpiProvider provider, @NonNull Looper looper) {
            super(provider, looper);
        }

        @Override
        public void dispatchMessage(@NonNull VoiceKpiProvider provider, Message msg) {
            // 400 is the only message handled, and enqueueCallEvent sends it with a List of
            // VoiceCallInfo.
            if (msg.what == 400) {
                ArrayList<VoiceCallInfo> data = new ArrayList<>();
                for (Object item : (List) msg.obj) {
                    //noinspection unchecked
                    data.add((VoiceCallInfo) item);
                }
                provider.onNewLogs(data);
            }
        }

        /**
         * Each event is its own message, so events are handled in the order they were enqueued.
         */
        void enqueueCallEvent(VoiceCallInfo info) {
            List<VoiceCallInfo> data = new ArrayList<>();
            data.add(info);
            sendMessage(obtainMessage(400, data));
        }
    }
}
