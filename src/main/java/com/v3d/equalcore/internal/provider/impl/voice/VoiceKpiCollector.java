package com.v3d.equalcore.internal.provider.impl.voice;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.criteria.TrackedEntryCriteria;
import com.v3d.equalcore.internal.kpi.voice.SlmStatusCalculator;
import com.v3d.equalcore.internal.handsfreedetection.enums.HandsFreeVoiceKit;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.base.EQVoiceKpi;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.kpi.enums.EQMultiRabStatus;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.kpi.part.EQRadioEventKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQAggregateBearerChanged;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.events.EQRadioBearerChanged;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.provider.impl.voice.utils.CallLogSearcher;
import com.v3d.equalcore.internal.provider.impl.voice.utils.VoiceCallState;
import com.v3d.equalcore.internal.provider.impl.voice.utils.VoiceStateFormatter;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.HandOverTracker;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoWifiDurationCalculator;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceCallTypeClassifier;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceKpiBearerUpdater;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverAnalyzer;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverDataResolver;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverDataTracker;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverDataType;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.j.ExtraEventCollector;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.k.VoiceCallEventWrapper;
import com.v3d.equalcore.internal.utils.ConnectivityUtils;
import com.v3d.equalcore.internal.utils.OptionalValue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Collector class for voice kpi
 *
 * @hide
 */
class VoiceKpiCollector implements KpiProviderCallback {

    private Timer pollTimer;

    private OptionalValue<Integer> subscriptionId;

    private HandsFreeVoiceKit handsFreeKit = HandsFreeVoiceKit.NO_KIT;

    private String phoneNumber;

    private long pickUpTime;

    private long offhookTime;

    private long alertingTime = 0;

    private long hangUpTime;

    private long callSetupTime;

    private long connectionStart;

    private boolean sessionActive;

    private boolean volteDetected;

    private int statusCode;

    private final KpiAnonymousFilter anonymousFilter;

    @NonNull
    private final SimInformationWrapper simManager;

    @NonNull
    private final VoiceCallTypeClassifier callTypeDetector;

    @NonNull
    private final VoiceOverDataTracker voiceStateResolver;

    @NonNull
    private final VoiceOverDataResolver volteSupport;

    @NonNull
    private final HandOverTracker voiceDataRecorder;

    @NonNull
    private final ExtraEventCollector radioPeriodicCollector;

    private final TrackedEntryCriteria dqaSettings;

    @NonNull
    private final SparseArray<EQRadioKpiPart> radioStartBySlot;

    @NonNull
    private final SparseArray<EQRadioKpiPart> radioEndBySlot;

    private VoicePingManager pingTask;

    @NonNull
    private final KpiProviderService kpiRegistry;

    @NonNull
    private final VoiceKpiBearerUpdater kpiFinalizer;

    @NonNull
    private final CallLogSearcher callRecordReader;

    @NonNull
    private final Context context;

    @NonNull
    private final VoiceOverAnalyzer csFallbackDetector;

    @NonNull
    private final RadioEventCollector radioInfoCollector;

    private EQVoiceKpi voiceKpi;

    EQDirection direction;

    private StringBuffer analysisLog = new StringBuffer();

    private ArrayList<Integer> callStates = new ArrayList<>();

    private ArrayList<Integer> audioModes = new ArrayList<>();

    private ArrayList<Integer> errorCodes;

    private TelephonyManager telephonyManager;

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
        }

        @Override
        public void onDataActivity(int direction) {
            EQLog.v("V3D-EQ-VOICE-SLM", "onDataActivity (" + direction + ")");
            switch (direction) {
                case TelephonyManager.DATA_ACTIVITY_NONE:
                    // A report of no data activity leaves the multi-RAB state unchanged. Any
                    // traffic marks data as detected when mobile data is on.
                    break;
                case TelephonyManager.DATA_ACTIVITY_IN:
                case TelephonyManager.DATA_ACTIVITY_OUT:
                case TelephonyManager.DATA_ACTIVITY_INOUT:
                    try {
                        if (ConnectivityUtils.isMobileDataEnabled(context.getApplicationContext())) {
                            voiceKpi.getVoiceKpiPart().setMultiRab(EQMultiRabStatus.DATA_DETECTED);
                        } else {
                            voiceKpi.getVoiceKpiPart().setMultiRab(EQMultiRabStatus.DATA_DISABLED_BY_USER);
                        }
                    } catch (Exception e) {
                        EQLog.w("V3D-EQ-VOICE-SLM", "can't detect Data on android settings");
                        voiceKpi.getVoiceKpiPart().setMultiRab(EQMultiRabStatus.DATA_DISABLED_BY_USER);
                    }
            }
        }
    };

    VoiceKpiCollector(@NonNull Context context, TrackedEntryCriteria dqaSettings, EQServiceMode mode, EQDirection direction,
                      int callIdentifier, long startKpi, long endKpi,
                      EQVoiceKpi voiceKpi,
                      @NonNull VoWifiDurationCalculator voWifiCalculator,
                      @NonNull VoiceCallTypeClassifier callTypeDetector,
                      @NonNull VoiceOverDataTracker voiceStateResolver,
                      @NonNull VoiceOverDataResolver volteSupport,
                      @NonNull VoiceOverAnalyzer csFallbackDetector,
                      @NonNull VoiceKpiBearerUpdater kpiFinalizer,
                      @NonNull ExtraEventCollector radioPeriodicCollector,
                      @NonNull KpiProviderService kpiRegistry,
                      @NonNull SimInformationWrapper simManager,
                      @NonNull HandOverTracker voiceDataRecorder,
                      @NonNull KpiAnonymousFilter anonymousFilter) {

        // Only the application context is kept.
        this.context = context.getApplicationContext();

        this.callTypeDetector = callTypeDetector;
        this.voiceStateResolver = voiceStateResolver;
        this.volteSupport = volteSupport;
        this.dqaSettings = dqaSettings;
        this.direction = direction;
        this.csFallbackDetector = csFallbackDetector;
        this.kpiFinalizer = kpiFinalizer;
        this.radioPeriodicCollector = radioPeriodicCollector;
        this.voiceKpi = voiceKpi;
        this.anonymousFilter = anonymousFilter;
        this.voiceDataRecorder = voiceDataRecorder;
        this.radioStartBySlot = new SparseArray<>();
        this.radioEndBySlot = new SparseArray<>();
        this.kpiRegistry = kpiRegistry;
        this.simManager = simManager;

        EQKpiBuilder.getInstance().fillKpi(this.voiceKpi, startKpi, endKpi, kpiRegistry);

        for (SimIdentifier identifier : simManager.getSimIdentifiers()) {
            // A throwaway KPI per SIM captures that slot's start radio. Only its radio part is
            // kept, keyed by slot index.
            EQKpiBase kpi = new EQVoiceKpi(mode);
            EQKpiBuilder.getInstance().fillKpiWithSlot(kpi, startKpi, endKpi, 0, identifier.getSlotIndex(), this.kpiRegistry);
            this.radioStartBySlot.put(identifier.getSlotIndex(), kpi.getRadioInfoStart());
        }

        this.radioInfoCollector = new RadioEventCollector(this.kpiRegistry, this.simManager.getSimIdentifiers());

        this.callRecordReader = new CallLogSearcher();

        startPhoneStateListening();

        // Location trigger 3: collect the location with the session
        if (this.dqaSettings.getGps().isEnabled() && this.dqaSettings.getGps().getLocationTrigger() == 3) {
            this.kpiRegistry.startKpi(this.voiceKpi.getGpsInfos());
            this.kpiRegistry.startKpi(this.voiceKpi.getActivity());
        }
        // Registers this collector for the events listed in getEvents.
        this.kpiRegistry.updateProviders(this);

        this.voiceKpi.getVoiceKpiPart().setDirection(direction.getKey());
        errorCodes = new ArrayList<>();

        this.radioInfoCollector.startCollection();
        // Rule 2 holds the ping settings
        if (this.dqaSettings.getTracker().isRoaming() && this.dqaSettings.getTracker().hasValue(2)) {
            this.pingTask = new VoicePingManager(this.kpiRegistry);
            SlmStatusCalculator check = this.dqaSettings.getTracker().getCell(2);
            if (check != null) {
                String pingServer = check.getSetting("PING_SERVER");
                Integer pingDelay = check.getThreshold("PING_DELAY");
                Integer pingTimeout = check.getThreshold("PING_TIMEOUT");

                startPing(pingTask,
                        pingServer,
                        pingDelay != null ? pingDelay : 0,
                        pingTimeout != null ? pingTimeout : 0);
            }
        } else {
            EQLog.i("V3D-EQ-VOICE-SLM", "Ping is disabled in the DQA settings");
        }

        final AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        final TelephonyManager telephonyService = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        // Samples the audio mode and call state every 1000 ms, starting immediately. These samples
        // feed rule status 5. No timer starts if either system service is missing.
        if (audioManager != null && telephonyService != null) {
            if (pollTimer == null) {
                pollTimer = new Timer();
                pollTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        audioModes.add(audioManager.getMode());
                        EQLog.i("V3D-EQ-VOICE-SLM", VoiceStateFormatter.formatAudioMode(audioManager.getMode()));
                        callStates.add(telephonyService.getCallState());
                        EQLog.d("V3D-EQ-VOICE-SLM", VoiceStateFormatter.formatCallState(telephonyService.getCallState()));
                    }
                }, 0, 1000);
            }
        }
    }

    /**
     * Start to listen for the phone state
     */
    private void startPhoneStateListening() {
        telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE | PhoneStateListener.LISTEN_DATA_ACTIVITY);
    }

    /**
     * Stop the phone state listener
     */
    private void stopPhoneStateListening() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * This method will check if the call is answered
     *
     * @return true if answered
     */
    private boolean isAnswered() {
        // An incoming call needs InConnectedTime and an outgoing call needs ConnectedTimeAgg. A
        // call with UNKNOWN direction always counts as answered.
        if (direction == EQDirection.INCOMING && voiceKpi.getVoiceKpiPart().getInConnectedTime() == 0) {
            return false;
        }

        //furthermore check outgoing connected time
        return direction != EQDirection.OUTGOING || voiceKpi.getVoiceKpiPart().getConnectedTimeAgg() != 0;
    }

    @Nullable
    Long computeOutSessionTime(long hangUpTime, long callTime) {
        // Check if we have both infos for calculating outgoing session time
        if (callTime > 0 && hangUpTime > 0) {
            // Output session time is between offhook and end of the call
            long connectedTime = hangUpTime - callTime;
            if (connectedTime > 0) {
                // Return this result
                return connectedTime;
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof String) {
            String stringO = (String) o;
            return (phoneNumber != null && phoneNumber.equals(stringO));
        }

        return super.equals(o);

    }

    /**
     * Method for the finalization
     *
     * @return A SimSlotInfo instance containing information about the status of the voice call
     */
    @NonNull
    SimSlotInfo evaluateCallStatus() {

        if (this.dqaSettings.getTracker().isRoaming()) {

            // The TreeMap walks the configured rules in ascending key order, and each value is
            // used as the rule number. The first enabled rule that returns anything other than 1
            // decides the status. A returned 1 means the rule passed, and evaluation moves on to
            // the next rule.
            TreeMap<Integer, Integer> volteMap = new TreeMap<>(this.dqaSettings.getTracker().getCounts());

            for (int priority : volteMap.values()) {

                if (this.dqaSettings.getTracker().hasValue(priority)) {
                    EQLog.d("V3D-EQ-VOICE-SLM", "Rule is enabled : " + priority);
                    int status = applyVoiceRule(this.dqaSettings.getTracker().getCell(priority),
                            voiceKpi, voiceStateResolver.getEvents(), radioPeriodicCollector.getEvents());
                    if (status == 1) {
                        EQLog.d("V3D-EQ-VOICE-SLM", "Rule Checked");
                    } else {
                        EQLog.d("V3D-EQ-VOICE-SLM", "Rule Doesn't match");
                        return new SimSlotInfo(status, priority);
                    }

                } else {
                    EQLog.d("V3D-EQ-VOICE-SLM", "Rule is not enabled : " + priority);
                }

            }

            // Reached only when every enabled rule returned 1. With force success on, the status
            // is 1. Without it, the connected time decides below.
            if ((this.dqaSettings.getTracker().isRoaming() &&
                    this.dqaSettings.getTracker().isSecure())) {
                EQLog.d("V3D-EQ-VOICE-SLM", "No rule matched, force success status");
                return new SimSlotInfo(1);

            }

        } else {

            EQLog.w("V3D-EQ-VOICE-SLM", "No status calculation enabled in the configuration");
        }

        // Fallback status: 4 when the call in its direction has a positive connected time,
        // otherwise 5. An UNKNOWN direction always gets 5.
        if (direction == EQDirection.INCOMING && voiceKpi.getVoiceKpiPart().getInConnectedTime() > 0) {
            return new SimSlotInfo(4);
        } else if (direction == EQDirection.OUTGOING && voiceKpi.getVoiceKpiPart().getConnectedTimeAgg() > 0) {
            return new SimSlotInfo(4);
        }

        return new SimSlotInfo(5);
    }

    long getCallSetupTime() {
        return callSetupTime;
    }

    long getConnectionStart() {
        return connectionStart;
    }

    HandsFreeVoiceKit getHandsFreeKit() {
        return handsFreeKit;
    }

    public long getHangUpTime() {
        return hangUpTime;
    }

    int getStatusCode() {
        return statusCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    long getOffhookTime() {
        return offhookTime;
    }

    SimIdentifier getDefaultSim() {
        // Reads the subscription resolved in finalizeSession, so this is only meaningful after
        // that method has run. A missing id becomes -1.
        int id = subscriptionId.orElse(-1);
        return findSimBySubscription(id, simManager, simManager.getSimIdentifiers());
    }

    boolean isSessionActive() {
        return sessionActive;
    }

    /**
     * Start a periodic collection on all radio with a 1s period
     */
    void startPeriodicCollection() {
        // Start collection (for dqa and neural network)
        radioPeriodicCollector.startCollecting(1000L);
    }

    /**
     * Cancel the poll timer which executed for the audio mode and call state of the phone
     */
    void cancelPollTimer() {
        try {

            if (pollTimer != null) {

                pollTimer.purge();
                pollTimer.cancel();
            }

        } catch (Exception e) {
        } finally {
            pollTimer = null;
        }
    }

    /**
     * unregister and notify all listener/providers
     */
    void unregisterListeners() {
        // Stops the phone state listener and the handover recording, then notifies the provider
        // registry.
        stopPhoneStateListening();
        voiceDataRecorder.stopCollecting();
        kpiRegistry.notifyProviders(this);
    }

    /**
     * Stop the all collection of details
     */
    void stopRadioCollection() {
        EQLog.v("V3D-EQ-VOICE-SLM", "stopRadioCollect()");
        radioInfoCollector.stopCollection();
        radioPeriodicCollector.stopCollecting();
    }

    /**
     * Start the ping activity to the server
     *
     * @param pingTask     The ping task instance
     * @param pingServer   Server for the ping
     * @param pingInterval Interval for the ping
     * @param pingTimeout  Timeout for the ping
     */
    void startPing(@NonNull VoicePingManager pingTask,
                   @Nullable String pingServer, int pingInterval, int pingTimeout) {
        try {
            if (pingServer != null && pingTimeout > 0 && pingInterval > 0) {
                EQLog.v("V3D-EQ-VOICE-SLM", "Ping Server = " + pingServer);
                pingTask.start(new URL("http://" + pingServer), pingInterval, pingTimeout);
            } else {
                EQLog.w("V3D-EQ-VOICE-SLM", "Ping Task won't be triggered because of bad args, "
                        + "server = " + pingServer
                        + ", delay = " + pingInterval
                        + ", timeout = " + pingTimeout);
            }
        } catch (MalformedURLException e) {
            EQLog.d("V3D-EQ-VOICE-SLM", e.getLocalizedMessage());
        }
    }

    @NonNull
    @Override
    public HashSet<EQKpiEvents> getEvents() {
        HashSet<EQKpiEvents> eventsVoice = new HashSet<>(1);
        eventsVoice.add(EQKpiEvents.RADIO_BEARER_CHANGED);
        eventsVoice.add(EQKpiEvents.AGGREGATE_BEARER_CHANGED);
        eventsVoice.add(EQKpiEvents.AGGREGATE_DATA_STATE_CHANGED);
        eventsVoice.add(EQKpiEvents.WIFI_STATUS_CHANGED);
        eventsVoice.add(EQKpiEvents.VOICE_CALL_STATE_CHANGED);
        return eventsVoice;
    }

    /**
     * Finalize the current session on the voiceKpi
     */
    EQVoiceKpi finalizeSession() {

        EQLog.i("V3D-EQ-VOICE-SLM", "finalizeSession()");

        voiceKpi.getVoiceKpiPart().setPhoneNumberForSSM(phoneNumber);

        ContentResolver mContentResolver = context.getContentResolver();
        //If call isn't reported as outgoing or incoming , read it directly from log
        if (direction == EQDirection.UNKNOWN) {
            direction = callRecordReader.findCallDirection(mContentResolver, phoneNumber, voiceKpi.getScenarioId(), 2 * DateUtils.MINUTE_IN_MILLIS);
        }

        // The number length is stored only when short codes are not anonymised. A null number
        // gives a null size.
        if (!anonymousFilter.shouldBeAnonymous(AnonymousFilter.SHORT_CODE)) {
            // Sets optionally the size of the phone number.
            // The size is only set if the phone number is an usual one (not a short code).
            voiceKpi.getVoiceKpiPart().setPhoneNumberSize(phoneNumber != null ? phoneNumber.length() : null);
        }

        if (!anonymousFilter.shouldBeAnonymous(AnonymousFilter.PHONE_NUMBER)) {
            voiceKpi.getVoiceKpiPart().setPhoneNumber(phoneNumber);
        }
        // DATA_DETECTED, set by the data activity listener, is never downgraded here. Other states
        // become DATA_DISABLED_BY_USER when mobile data is off. A failure while reading the
        // setting leaves the state unchanged.
        if (voiceKpi.getVoiceKpiPart().getMultiRab() != EQMultiRabStatus.DATA_DETECTED) {
            try {
                if (!ConnectivityUtils.isMobileDataEnabled(context.getApplicationContext())) {
                    voiceKpi.getVoiceKpiPart().setMultiRab(EQMultiRabStatus.DATA_DISABLED_BY_USER);
                }
            } catch (Exception e) {
                EQLog.d("V3D-EQ-VOICE-SLM", e, "");
            }
        }

        if (pickUpTime <= 0) {
            long callPickUpTime = this.callRecordReader.findCallDuration(mContentResolver, phoneNumber, voiceKpi.getScenarioId(),
                    direction, 2 * DateUtils.MINUTE_IN_MILLIS);
            // The fallback runs only when no pick-up was recorded and the call log has a duration
            // (-1 means none). An outgoing call gets pick-up as hang-up minus the logged duration:
            // hang-up 100000 and duration 30000 give pick-up 70000. An incoming call gets pick-up
            // equal to offhook.
            if (callPickUpTime > -1) {
                // Compute it
                if (direction == EQDirection.OUTGOING) {
                    pickUpTime = hangUpTime - callPickUpTime;
                } else {
                    // Incoming call then pickUp = offhook
                    pickUpTime = offhookTime;
                }
            }

        }
        // The subscription id from the call log is kept only if it matches a known SIM. Otherwise
        // the one seen by the voice state resolver is used.
        subscriptionId = this.callRecordReader.findSubscriptionId(mContentResolver, phoneNumber, voiceKpi.getScenarioId(), 2 * DateUtils.MINUTE_IN_MILLIS);
        boolean found = false;
        for (SimIdentifier identifier : simManager.getSimIdentifiers()) {
            if (identifier.getSubscriptionId() == subscriptionId.orElse(-1)) {
                found = true;
            }
        }

        if (!found) {
            subscriptionId = this.voiceStateResolver.getActiveSubscriptionId();
            EQLog.v("V3D-EQ-VOICE-SLM", "Call detected for sub Id : " + subscriptionId);
        }

        // An unknown subscription falls back to the default SIM, or SimIdentifier.empty, so this
        // slot may have no radio snapshots.
        int slotId = findSimBySubscription(subscriptionId.orElse(-1), simManager, simManager.getSimIdentifiers()).getSlotIndex();
        EQRadioEventKpiPart radioEvents = radioInfoCollector
                .getPartForSlot(slotId)
                .orElse(new EQRadioEventKpiPart());

        // Compute sim infos
        EQSimKpiPart sim = kpiRegistry.fillKpiForSlot(slotId, new EQSimKpiPart());
        voiceKpi.setSimInfos(sim);

        // Add radio KPI part
        EQRadioKpiPart radioInfoStart = radioStartBySlot.get(slotId);
        EQRadioKpiPart radioInfoEnd = radioEndBySlot.get(slotId);
        voiceKpi.setRadioInfoStart(radioInfoStart);
        voiceKpi.setRadioInfoEnd(radioInfoEnd);

        // Check the last Radio Event received during the call
        if (dqaSettings.getTracker().isRoaming()
                && radioInfoStart != null && radioInfoEnd != null) {
            EQRadioKpiPart radioKpi = analyseCall(radioInfoStart, radioInfoEnd
                    , radioEvents, volteDetected, hangUpTime, dqaSettings, this.voiceKpi);
            if (radioKpi != null) {
                voiceKpi.setRadioInfoEnd(radioKpi);
            }
        } else {
            EQLog.w("V3D-EQ-VOICE-SLM", "No status calculation enabled in the configuration");
        }

        Long csfallbackTime = getCsFallbackTime(
                this.csFallbackDetector.hasVoLte(voiceStateResolver.getEvents()),
                voiceKpi.getRadioInfoStart(),
                radioEvents);

        int callType = this.callTypeDetector.classifyVoiceCallType(offhookTime, hangUpTime, direction,
                voiceStateResolver.getEvents());

        // The bearer updater runs on the call events before the fast return time and the connected
        // times are computed.
        finalizeKpi(voiceKpi);

        // Compute Fast Return time only if call was started in 4G
        Long fastReturnTime = getFastReturnTime(radioEvents, callType, hangUpTime, volteDetected);


        EQLog.v("V3D-EQ-VOICE-SLM", "csFallBackTime = " + csfallbackTime);
        EQLog.v("V3D-EQ-VOICE-SLM", "callType = " + callType);
        EQLog.v("V3D-EQ-VOICE-SLM", "fastReturnTime = " + fastReturnTime);
        voiceKpi.getVoiceKpiPart().setCSFallbackTime(csfallbackTime);
        voiceKpi.getVoiceKpiPart().setCallType(callType);
        voiceKpi.getVoiceKpiPart().setFastReturnType(fastReturnTime);

        if (direction == EQDirection.OUTGOING) {
            // Compute aggregated connected time for output call
            voiceKpi.getVoiceKpiPart().setConnectedTimeAgg(computeOutConnectedTimeAgg(pickUpTime, hangUpTime));
            // Compute out connected time
            voiceKpi.getVoiceKpiPart().setOutConnectedTime(computeOutConnectedTime(pickUpTime, hangUpTime, offhookTime));
            //Compute total out session time
            voiceKpi.getVoiceKpiPart().setOutSessionTime(computeOutSessionTime(hangUpTime, offhookTime));
        } else {
            // Compute connected time for entrant call
            voiceKpi.getVoiceKpiPart().setInConnectedTime(computeInConnectedTime(offhookTime, alertingTime));
            // Compute aggregated connected time for entrant call
            voiceKpi.getVoiceKpiPart().setConnectedTimeAgg(computeInConnectedTimeAgg(offhookTime, hangUpTime));
            //Compute total in session time
            voiceKpi.getVoiceKpiPart().setInSessionTime(computeInSessionTime(hangUpTime, alertingTime));

        }

        // This must run after the connected times are set above. The fallback status and
        // isAnswered read InConnectedTime and ConnectedTimeAgg.
        SimSlotInfo slmInfo = evaluateCallStatus();

        voiceKpi.getVoiceKpiPart().setEndId(slmInfo.getSlotIndex());
        voiceKpi.getVoiceKpiPart().setExtendedCode(slmInfo.getSubscriptionIdentifier());

        // Check if call can be considered as not answered
        if (voiceKpi.getVoiceKpiPart().getEndId() != 2 &&
                voiceKpi.getVoiceKpiPart().getEndId() != 3) {
            if (!isAnswered()) {
                EQLog.i("V3D-EQ-VOICE-SLM", "Considered not answered");
                //case of no answer if the call was half established
                voiceKpi.getVoiceKpiPart().setEndId(5);
            } else {
                EQLog.i("V3D-EQ-VOICE-SLM", "Considered as answered , status is : " + voiceKpi.getVoiceKpiPart().getEndId());
            }
        }


        voiceKpi.getVoiceKpiPart().setTerminaisonCode(String.valueOf(analysisLog));
        // Written again because the direction may have been taken from the call log above.
        voiceKpi.getVoiceKpiPart().setDirection(direction.getKey());
        voiceKpi.getVoiceKpiPart().setHasDetectedHandset(handsFreeKit);

        return voiceKpi;
    }

    /**
     * Compute the total session time of an incoming call
     * <p>
     * hangUpTime - alerting Time = total Session time
     *
     * @param hangUpTime When the call ended
     * @param callTime   When the call was alerting
     * @return the session time, or null if it can't be computed
     */
    @Nullable
    Long computeInSessionTime(long hangUpTime, long callTime) {
        // Check if we have both infos for calculating incoming session time
        if (hangUpTime > 0 && callTime > 0) {
            // Input session time is between alerting and end of the call
            long connectedTime = hangUpTime - callTime;
            if (connectedTime > 0) {
                // Return this result
                return connectedTime;
            }
        }
        return null;
    }

    long getEndOfPeriod() {
        return this.alertingTime;
    }

    private boolean isTechnologyChanged(EQRadioKpiPart radioKpi1, EQRadioKpiPart radioKpi2) {

        boolean changed = false;

        // Not counted as a change when either side's technology is UNKNOWN.
        if (!radioKpi1.getTechnology().equals(EQNetworkType.UNKNOWN) &&
                !radioKpi2.getTechnology().equals(EQNetworkType.UNKNOWN)) {

            // Check if technology has changed between 4G to 2G/3G or 3G to 2G or 2G to 3G.
            changed = !radioKpi1.getTechnology().equals(radioKpi2.getTechnology());
        }

        return changed;
    }

    public void setHangUpTime(long hangUpTime) {
        this.hangUpTime = hangUpTime;
    }

    public long getPickUpTime() {
        return pickUpTime;
    }

    void setConnectionStart(long connectionTime) {
        this.connectionStart = connectionTime;
    }

    @Nullable
    Long computeInConnectedTime(long offHook, long alerting) {
        // Check if we have both infos for calculating incoming connected time
        if (offHook > 0 && alerting > 0) {
            // Input connected time is between alerting and offhook
            long connectedTime = offHook - alerting;
            if (connectedTime > 0) {
                // Return this result
                return connectedTime;
            }
        }
        EQLog.w("V3D-EQ-VOICE-SLM", "No offhook (" + offhookTime + ") or alerting (" + alertingTime + ") time for this incoming call");
        return null;
    }

    private boolean isNetStateChanged(EQRadioKpiPart radioKpi1, EQRadioKpiPart radioKpi2) {
        return !radioKpi1.getNetState().equals(radioKpi2.getNetState());
    }

    @Override
    public void onKpiEvent(EQKpiEvents eventId, long timestamp, boolean isMinuteBased, EQKpiEventInterface originEvent, EQSnapshotKpi snapshot) {
        EQNetworkType technology = null;
        VoiceCallState callState = null;
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only IDLE is mapped. Offhook, ringing and any other state pass a null call state to the
        // resolver.
        if (telManager != null) {
            switch (telManager.getCallState()) {
                case TelephonyManager.CALL_STATE_IDLE:
                    callState = VoiceCallState.IDLE;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                default:
                    break;
            }
        }
        switch (eventId) {
            case RADIO_BEARER_CHANGED:
                // A network type is taken from the event only for bearer changes. The other events
                // leave it null, so they do not record a handover.
                technology = ((EQRadioBearerChanged) originEvent).getNetworkType();
                break;
            case AGGREGATE_BEARER_CHANGED:
                technology = ((EQAggregateBearerChanged) originEvent).getNetworkType();
                break;
            case AGGREGATE_DATA_STATE_CHANGED:
            case WIFI_STATUS_CHANGED:
            default:
                break;
        }
        // Simulate minute base and seconds base (for data/score callback during the call)
        long eventTimestamp = isMinuteBased ? System.currentTimeMillis() : timestamp;
        //We need to retrieve the enabled volte status from the snapshot, the minute based mechanism doesn't allow to have it
        EQWiFiKpiPart wifiPart = kpiRegistry.fillKpi(new EQWiFiKpiPart());

        //We need to retrieve the technology from the snapshot, the minute based mechanism doesn't allow to have it
        EQRadioKpiPart radioPart = kpiRegistry.fillKpi(new EQRadioKpiPart());

        onEvent(eventTimestamp, originEvent, technology, wifiPart, callState,
                radioPart.getTechnology());
    }

    void setAlertingTime(long alertingTime) {
        this.alertingTime = alertingTime;
    }

    /**
     * @param time       The calling time
     * @param eventKpi   current kpi event interface
     * @param type       Data Network Type
     * @param wifiKpi    Wifi kpi part
     * @param callState  Call state
     * @param radioState Current technology state
     * @hide
     */
    @VisibleForTesting
    public void onEvent(long time, EQKpiEventInterface eventKpi, @Nullable EQNetworkType type,
                        @NonNull EQWiFiKpiPart wifiKpi, @Nullable VoiceCallState callState, @Nullable EQNetworkType radioState) {
        EQLog.d("V3D-EQ-VOICE-SLM", "Received onEvent, call state from telephonyManager = " + callState);
        VoiceOverDataType voiceStateData = this.voiceStateResolver.resolveVoiceOverDataType(callState, radioState);
        this.voiceStateResolver.addEvent(time, eventKpi, wifiKpi, voiceStateData);
        // A handover is recorded only when the event carried a network type.
        if (type != null) {
            this.voiceDataRecorder.updateNetworkType(voiceStateData, type, time);
        }
    }

    void markOffhookTime(long callTime) {
        // Only the first offhook time is kept. Later calls have no effect while it is non-zero.
        if (this.offhookTime == 0) {
            this.offhookTime = callTime;
        }
    }

    void startCollection() {
        // Collect the end information
        EQKpiBuilder.getInstance().fillKpiEnd(voiceKpi, kpiRegistry);
        // Store voice KPI per sim for settig the end radio kpi (after the hangup)
        for (SimIdentifier identifier : simManager.getSimIdentifiers()) {
            // A separate KPI per SIM captures that slot's end radio, which is read back in
            // finalizeSession. The end snapshot is taken before the listeners are unregistered.
            EQVoiceKpi voiceKpi = new EQVoiceKpi(this.voiceKpi.getMode());
            EQKpiBuilder.getInstance().fillKpiEndForSlot(voiceKpi, identifier.getSlotIndex(), kpiRegistry);
            this.radioEndBySlot.put(identifier.getSlotIndex(), voiceKpi.getRadioInfoEnd());
        }

        // Stop listen for radio
        unregisterListeners();
    }

    /**
     * Update the voice kpi based on the status and event found
     *
     * @param voiceKpiPart The voice kpi to update
     */
    @VisibleForTesting
    void finalizeKpi(@NonNull EQVoiceKpi voiceKpiPart) {
        this.kpiFinalizer.updateTechnologyBearers(voiceKpiPart, this.voiceStateResolver.getEvents());
    }

    /**
     * Find the sim based on its subscription id
     *
     * @param subscriptionIdentifier Subscription id
     * @param simIdentifers          All all the sim detected on the device
     * @return SimIdentifier instance containing informations about the sim
     */
    SimIdentifier findSimBySubscription(int subscriptionIdentifier,
                                        @NonNull SimInformationWrapper simManager,
                                        @NonNull List<SimIdentifier> simIdentifers) {
        // Returns the first SIM with this subscription id. Otherwise it returns the default SIM,
        // or SimIdentifier.empty when none exists.
        for (SimIdentifier simIdentifer : simIdentifers) {
            if (simIdentifer.getSubscriptionId() == subscriptionIdentifier) {
                return simIdentifer;
            }
        }

        return simManager.getPreferredSim().orElse(SimIdentifier.empty);
    }

    @Nullable
    Long computeOutConnectedTimeAgg(long offhook, long hangup) {
        // Check if we have both offhook time
        if (offhook > 0) {

            // Output connected time is between offhook and end of the call
            long connectedTime = hangup - offhook;
            if (connectedTime > 0) {
                // Return this result
                return connectedTime;
            }

        }
        return null;
    }

    @Nullable
    Long computeOutConnectedTime(long pickUpTime, long hangUpTime,
                                 long offHook) {
        // Check if we have both infos for calculating connected time
        if (pickUpTime > 0 && offHook > 0) {
            // This simplifies to pickUpTime - offHook. For example, offhook 1000, pick-up 6000 and
            // hang-up 40000 give 5000. Null when either input is 0 or below, or the result is not
            // positive.
            long connectedTime = hangUpTime - offHook - (hangUpTime - pickUpTime);
            if (connectedTime > 0) {
                return connectedTime;
            }
        }

        // No data to calculate it or it's to short
        return null;
    }

    /**
     * Compute the fast return time
     *
     * @param radioEventsFirst radio event during the call
     * @param callType         type of the call
     * @param idleTime         state of the call, when is it idle
     * @param isVoLTE          Whether or not the call was in voLTE or not
     * @return time taken to fast return (usual and vowifi) to 4G or null if not applicable
     */

    @Nullable
    Long getFastReturnTime(@NonNull EQRadioEventKpiPart radioEventsFirst, int callType, long idleTime, boolean isVoLTE) {
        // Check call was not volte for the Fast return
        // If the call was in VoLTE and the FastReturn status is activated then don't compute the fast return time
        // We consider it as a normal call
        if (volteSupport.isVoLteCapable() && callType == 3) {
            EQLog.d("V3D-EQ-VOICE-SLM", "VoLTE Call, no Fast Return time");
        } else {
            // For each 4G radio infos detected during the call...
            for (EQRadioKpiPart newRadioKpi : radioEventsFirst.getRadioEventList()) {
                // Check if radio info is a candidate for fast return (4G or 4G VoLTE call)
                // And is there during the call and after hangup
                if (isCandidateFastReturn(newRadioKpi.getTimestamp(), idleTime, newRadioKpi.getTechnology().getGeneration(), isVoLTE) &&
                        newRadioKpi.getTimestamp() > idleTime) {
                    // Detected a fast return, compute diff time
                    EQLog.d("V3D-EQ-VOICE-SLM", "Call switch 4G at " + newRadioKpi.getTimestamp() + " fast return detected (" + idleTime + ")");
                    // The delay after idle to the first qualifying event. For example, idle 10000
                    // and event 12500 give 2500. Only the first match in list order counts.
                    return (newRadioKpi.getTimestamp() - idleTime);
                }
            }

        }
        return null;
    }

    /**
     * Check if given parameters is a candidate for Fast Return
     *
     * @param timestamp        Timestamp of currently read radio kpi
     * @param idleTime         Idle (hangup) time of the session
     * @param state            Current data network state
     * @param isFastReturnMode Fast return mode
     * @return true for a candidate of fast return, else false
     */
    private boolean isCandidateFastReturn(long timestamp, long idleTime, EQNetworkGeneration state, boolean isFastReturnMode) {
        return timestamp > idleTime &&
                // Fast return is only for 4G or 4G VoLTE if enabled
                (state == EQNetworkGeneration.NORM_4G || (isFastReturnMode));
    }

    /**
     * Detect if call has gone in 2G or 3G
     *
     * @param radioInfoStart Radio info at call start
     * @return CS Time if applicable, else null
     */
    private Long getCsFallbackTime(boolean isVowifiOverData, EQRadioKpiPart radioInfoStart, @NonNull EQRadioEventKpiPart radioEventsFirst) {
        // First step : Detect if call has gone to 2G/3G, if call has started in 4G
        // Do it only id VoLTE is not configured
        if (!isVowifiOverData && radioInfoStart != null && radioInfoStart.getTechnology().getGeneration() == EQNetworkGeneration.NORM_4G) {
            // Find if there is at least one info is not 4G
            for (EQRadioKpiPart newRadioKpi : radioEventsFirst.getRadioEventList()) {
                // If it's not in 4G
                if (newRadioKpi.getTechnology().getGeneration() != EQNetworkGeneration.NORM_4G) {
                    if (newRadioKpi.getTimestamp() > radioInfoStart.getTimestamp()) {
                        EQLog.d("V3D-EQ-VOICE-SLM", "Call switch to 2G/3G (" + newRadioKpi.getTimestamp() + ") - " + radioInfoStart.getTimestamp());
                        return (newRadioKpi.getTimestamp() - radioInfoStart.getTimestamp());
                    }
                }
            }

            EQLog.d("V3D-EQ-VOICE-SLM", "Call doesn't switch to 3G/2G");
        } else {
            EQLog.d("V3D-EQ-VOICE-SLM", "Call started in 4G or VoLTE call (" + isVowifiOverData + ")");
        }

        return null;
    }

    /**
     * Analyse the call radio events and fill the analysis log
     *
     * @return the last radio kpi collected before the hang up, or null
     */
    EQRadioKpiPart analyseCall(EQRadioKpiPart firstRadioEvent, EQRadioKpiPart lastRadioEvent, EQRadioEventKpiPart radioEventsFirst,
                                boolean isVoLTE, long callTime, TrackedEntryCriteria dqaSettings, @NonNull EQVoiceKpi voiceKpiFirst) {
        EQLog.i("V3D-EQ-VOICE-SLM", "analyseCall(), radio info begin = " + firstRadioEvent + "; radio info end = " + lastRadioEvent + " " +
                "; + Pick up time = " + pickUpTime + " ; Hang up time = " + hangUpTime);
        // analysisLog is replaced on each analysis, so only the last run reaches
        // setTerminaisonCode.
        analysisLog = new StringBuffer();
        ArrayList<EQRadioKpiPart> radios4gNoLte = new ArrayList<>();

        EQRadioKpiPart radioInfoPickUp = null;
        // Each radio event is sorted two ways. Events that differ from the start radio in cell,
        // technology, network state or data state, and come before pickUpTime, replace
        // radioInfoPickUp, so the last such event wins. Events at or after callTime (the hang-up
        // time) and inside the extra-time window go to the after-hang-up list. All other events
        // become radioBeforeHangup only when they are not 4G, or the call was VoLTE.
        EQRadioKpiPart radioBeforeHangup = null;
        for (EQRadioKpiPart newRadioKpi : radioEventsFirst.getRadioEventList()) {

            EQLog.d("V3D-EQ-VOICE-SLM", "Radio event: " + newRadioKpi.getTimestamp() + ";" + newRadioKpi);
            // Check if something of importance has changed after the pick up
            if ((isCellChanged(newRadioKpi, firstRadioEvent) || isTechnologyChanged(newRadioKpi, firstRadioEvent) ||
                    isNetStateChanged(newRadioKpi, firstRadioEvent) ||
                    isDataStateChanged(newRadioKpi, firstRadioEvent)) &&
                    newRadioKpi.getTimestamp() < pickUpTime) {
                // Check it's collected during pick up before take the call
                EQLog.d("V3D-EQ-VOICE-SLM", "Set Last radio collected after pick up : " + newRadioKpi);
                radioInfoPickUp = newRadioKpi;
            }

            // Check if this radio KPI was collected after hang up, during the extra time
            if (newRadioKpi.getTimestamp() >= callTime
                    && isCollectedDuringExtraTime(voiceKpiFirst, newRadioKpi, callTime, dqaSettings)) {
                EQLog.i("V3D-EQ-VOICE-SLM", "NO LTE cell, Add this item to the list");
                radios4gNoLte.add(newRadioKpi);
            } else {
                if (newRadioKpi.getTechnology().getGeneration() != EQNetworkGeneration.NORM_4G || isVoLTE) {
                    radioBeforeHangup = newRadioKpi;
                }
                EQLog.i("V3D-EQ-VOICE-SLM", "Set radioBeforeHangup = " + radioBeforeHangup);
            }
        }

        // Select the good radio event after the hangup between the one when you was on 4G and the one when you are NOT on 4G
        EQRadioKpiPart radioInfoEnd = selectRadioAfterHangup(radios4gNoLte, lastRadioEvent);

        // Log Radio analysis
        String radios4gInfo;
        if (radioInfoPickUp != null) {
            voiceKpi.getVoiceKpiPart().setRadioWhenTakeTheCall(radioInfoPickUp);
            radios4gInfo = "(" + radioInfoPickUp.getTimestamp() + ";" + radioInfoPickUp.toString() + "),";
        } else {
            radios4gInfo = "(null),";
        }
        if (radioInfoEnd != null) {
            voiceKpi.getVoiceKpiPart().setFirstRadioAfterHangup(radioInfoEnd);
            radios4gInfo += "(" + radioInfoEnd.getTimestamp() + ";" + radioInfoEnd.toString() + ")";
        } else {
            radios4gInfo += "(null)";
        }

        // Add Ping KPI data :
        if (pingTask != null) {
            radios4gInfo += ",(" + pingTask.countPings() + "," + pingTask.countSuccesses() + "," + pingTask.countFailed() + "," + pingTask.getAverageLatency() + ")";
        }

        // analysisLog ends up as "(ts,radio),(ts,radio)" with a ping group
        // "(count,success,failure,latency)" added when a ping task exists. Semicolons become
        // commas, so the whole log is a comma-separated list. A missing radio shows as "(null)".
        analysisLog.append(radios4gInfo.replace(";", ","));

        EQLog.w("V3D-EQ-VOICE-SLM", radios4gInfo);
        // The caller uses this value to replace radioInfoEnd when it is not null. It stays null
        // when every event before hang-up was 4G on a call without VoLTE.
        return radioBeforeHangup;
    }

    @Nullable
    Long computeInConnectedTimeAgg(long offHook, long hangUpTime) {
        // Check if we have both infos for calculating real input connected time
        if (offHook > 0 && hangUpTime > 0) {
            // Input connected time is between offhook and end of the call
            long connectedTime = hangUpTime - offHook;
            if (connectedTime > 0) {
                // Return this result
                return connectedTime;
            }
        }
        EQLog.w("V3D-EQ-VOICE-SLM", "No offhook time for this incoming call");
        return null;
    }

    private boolean isCellChanged(EQRadioKpiPart radioKpi1, EQRadioKpiPart radioKpi2) {
        // A change in either the cell id or the LAC counts as a cell change.
        return (radioKpi1.getCellId() != radioKpi2.getCellId() ||
                radioKpi1.getLac() != radioKpi2.getLac());
    }

    void setSessionActive(boolean sessionActive) {
        this.sessionActive = sessionActive;
    }

    void setCallSetupTime(long callSetupTime) {
        this.callSetupTime = callSetupTime;
    }

    private boolean isDataStateChanged(EQRadioKpiPart radioKpi1, EQRadioKpiPart radioKpi2) {
        return !radioKpi1.getDataState().equals(radioKpi2.getDataState());
    }

    /**
     * Check and return true if the KPI was collected during extra time of the call (from hangup to hangup+extraTime)
     *
     * @param kpi       EQVoiceKpi instance containing informations about the voice session
     * @param radioKpi  Radio info to check
     * @param hangUpKpi When call was effectively closed by user
     * @return true if the KPI was collected during extra time, else false
     */
    private boolean isCollectedDuringExtraTime(EQVoiceKpi kpi, EQRadioKpiPart radioKpi, long hangUpKpi, TrackedEntryCriteria dqaSettings) {
        EQLog.v("V3D-EQ-VOICE-SLM", "isCollectedDuringExtraTime(" + radioKpi + ")");
        // Check if you are before the hang up plus the extra time
        return (kpi != null && dqaSettings.getTracker().isRoaming() &&
                radioKpi.getTimestamp() < hangUpKpi + dqaSettings.getTracker().getDepth());
    }

    /**
     * Select the best radio KPI between cell change/technology change/coverage state in the list based on the end radio
     *
     * @param radios4gNoLte List of radio event
     * @param radioInfoEnd  The last radio kpi
     * @return the good radio KPI
     */
    EQRadioKpiPart selectRadioAfterHangup(@Nullable ArrayList<EQRadioKpiPart> radios4gNoLte, @NonNull EQRadioKpiPart radioInfoEnd) {
        EQRadioKpiPart radioParam = null;

        // If we have at least one item
        if (radios4gNoLte != null && !radios4gNoLte.isEmpty()) {

            // Check if we have only one thing
            if (radios4gNoLte.size() == 1) {

                return radios4gNoLte.get(0);
            }
            //if there is at least one cell with no Coverage, then return this one
            for (EQRadioKpiPart eqRadioKpi : radios4gNoLte) {
                if (!eqRadioKpi.isUnderCoverage()) {
                    return eqRadioKpi;
                }
            }
            // Try to find the smallest RSSI value (set this first one for minimum) or the last technology changed
            for (EQRadioKpiPart eqRadioKpi : radios4gNoLte) {
                if (!isTechnologyChanged(eqRadioKpi, radioInfoEnd)) {
                    if (radioParam == null || eqRadioKpi.getRssi() < radioParam.getRssi()) {
                        radioParam = eqRadioKpi;
                    }
                } else {
                    //for a technology change into two radios, return the one before the change
                    return radioParam;
                }
            }
        }

        // Null when the list is null or empty.
        return radioParam;
    }

    /**
     * Apply a voice rule
     *
     * @param validationCode The validation code of the rule
     * @param voiceKpi       EQVoiceKpi instance containing informations about the voice session
     * @param events         ArrayList containing VoiceCallEventWrapper which is the list of all the event for the volte
     * @param periods        List of all the extra events collected periodically
     * @return An integer containing the return code
     */
    private int applyVoiceRule(SlmStatusCalculator validationCode,
                               EQVoiceKpi voiceKpi,
                               ArrayList<VoiceCallEventWrapper> events,
                               ArrayList<VoiceCallEventWrapper> periods) {
        EQLog.v("V3D-EQ-VOICE-SLM", "applyVoiceRule : " + validationCode);
        if (validationCode != null) {

            // Rule 5 is computed from the audio modes and call states polled during the call
            if (validationCode.getRuleType() == 5) {
                return validationCode.evaluateOutgoingCall(voiceKpi, audioModes, callStates);
            } else {
                return validationCode.computeSlmStatus(this.dqaSettings.getTracker().getPrimary(), voiceKpi, pingTask,
                        errorCodes, this.dqaSettings.getTracker().hasPrimary(), events, periods);
            }

        }

        // A missing rule counts as passed.
        return 1;

    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setPickUpTime(long pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    /**
     * Check if we have to consider this voice KPI as anonymous. A phone number which is a USSD code is never anonymous.
     *
     * @param errorCodes the error codes for this call
     * @param anonymousFilters The anonymous filters of CoreManager
     * @return True if voice KPI is anonymous
     */
    public boolean isNumberAnonymous(ArrayList<Integer> errorCodes, @NonNull KpiAnonymousFilter anonymousFilters) {

        EQLog.v("V3D-EQ-VOICE-SLM", "My number is anonymous:" + getPhoneNumber() + " (" + anonymousFilters + ")");

        if (!TextUtils.isEmpty(getPhoneNumber()) && getPhoneNumber().matches("^((\\*|#|\\*#|\\*\\*|##)(\\d{1,})((.*?))(\\*|#))$")) {
            EQLog.v("V3D-EQ-VOICE-SLM", "My number is " + getPhoneNumber() + " and he isn't anonymous, phone number is a USSD code");
            return false;
        }
        EQLog.v("V3D-EQ-VOICE-SLM", "good but maybe is USSD if is anonymous");
        return true;
    }

    public void setPhoneNumber(String phoneNumber) {
        // Keep the first valid phone number received

        if (phoneNumber != null && this.phoneNumber == null) {
            this.phoneNumber = phoneNumber;
        }
    }

    void setHandsFreeKit(HandsFreeVoiceKit handsFreeKit) {
        this.handsFreeKit = handsFreeKit;
    }

    /**
     * OUTGOING always overrides the current direction. Any other value only replaces UNKNOWN.
     */
    public void setDirection(EQDirection direction) {
        EQLog.i("V3D-EQ-VOICE-SLM", "set Direction Status: " + direction + " current:" + this.direction);
        if (direction == EQDirection.OUTGOING) {
            this.direction = direction;
        } else if (this.direction == EQDirection.UNKNOWN) {
            this.direction = direction;
        }
        EQLog.i("V3D-EQ-VOICE-SLM", "current Direction Status: " + this.direction);
    }

    /**
     * Finalize data and add error code if any
     *
     *
     * @param errors    The list of call errors
     */
    void stopCall(@Nullable ArrayList<Integer> errors) {
        long now = System.currentTimeMillis();
        EQLog.i("V3D-EQ-VOICE-SLM", "stopCall(" + errors + ")");
        // Ping and polling stop here, so rule thresholds and rule 5's polled states only cover the
        // call up to this point.
        if (pingTask != null) {
            pingTask.stop();
        }
        try {

            if (pollTimer != null) {

                pollTimer.purge();
                pollTimer.cancel();
            }


        } catch (Exception e) {
        } finally {
            pollTimer = null;
        }

        addErrorCodes(errors);

        // On finalise le KPI avec un Idle time par défaut.
        if (direction == EQDirection.OUTGOING) {
            // Default idle time = now
            if (hangUpTime == 0) {
                EQLog.w("V3D-EQ-VOICE-SLM", "No idle time for this outgoing call");
                hangUpTime = now;
            }
            // No off hook time ?
            if (now <= hangUpTime) {
                // Add it
                if (offhookTime == 0) {
                    EQLog.w("V3D-EQ-VOICE-SLM", "No offhook time for this outgoing call");
                    offhookTime = now;
                }
            }
        } else {

            // Default idle time = now
            if (hangUpTime == 0) {
                EQLog.w("V3D-EQ-VOICE-SLM", "No idle time for this incoming call");
                hangUpTime = now;
            }
        }
    }

    void addErrorCodes(@Nullable List<?> errors) {
        // A null list is ignored. New codes are appended to those already held.
        if (errors != null) {
            for (int error : (List<Integer>) errors) {
                if (errorCodes == null) {
                    errorCodes = new ArrayList<Integer>();
                }
                errorCodes.add(error);

            }
            EQLog.i("V3D-EQ-VOICE-SLM", "Receive a list of errors for the last call (" + errors + ")");
        }
    }

    void onVolteDetected(long time, VoiceCallState state) {
        //We need to retrieve the last available snapshot from the registry

        EQWiFiKpiPart wifiKpi = new EQWiFiKpiPart();
        EQTechnologyKpiPart technologyKpi = kpiRegistry.fillKpi(new EQTechnologyKpiPart());

        EQLog.w("V3D-EQ-VOICE-SLM", "addVoLTEDetected() : " + time);
        EQRadioKpiPart radioPart = kpiRegistry.fillKpi(new EQRadioKpiPart());

        VoiceOverDataType voiceOverDataType = voiceStateResolver.resolveVoiceOverDataType(state, radioPart.getTechnology());
        // Overwritten on every detection, so it reflects the last resolved type.
        volteDetected = voiceOverDataType == VoiceOverDataType.VOLTE;
        voiceStateResolver.addEvent(time, null, kpiRegistry.fillKpi(wifiKpi), voiceOverDataType);

        // The handover is recorded against the technology bearer from the latest snapshot, not the
        // radio technology used above to resolve the type.
        voiceDataRecorder.updateNetworkType(voiceOverDataType, technologyKpi.getTechnologyBearer(), time);
    }

    public void setDoubleCallDetected(boolean hasDoubleCall) {
        this.voiceKpi.getVoiceKpiPart().setDoubleCallDetected(hasDoubleCall);
    }

    void setTrackingEnabled(boolean isDoubleCall) {
    }

    @Override
    public String getIdentifier() {
        return "VOICE_RADIO";
    }


}
