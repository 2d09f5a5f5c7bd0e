package com.v3d.equalcore.internal.provider.voice;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.base.EQVoiceKpi;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.kpi.enums.EQMultiRabStatus;
import com.v3d.equalcore.internal.kpi.part.EQRadioEventKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQKpiEventInterface;
import com.v3d.equalcore.internal.provider.impl.voice.utils.VoiceCallState;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoWifiDurationCalculator;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceCallTypeClassifier;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceKpiBearerUpdater;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverAnalyzer;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverDataResolver;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverDataTracker;
import com.v3d.equalcore.internal.scenario.step.voice.excluded.EQVoiceErrorCodeStatus;
import com.v3d.equalcore.internal.scenario.step.voice.excluded.VoiceErrorCodeParser;
import com.v3d.equalcore.internal.utils.ConnectivityUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Class representing a voice session.
 *
 * A VoiceSession object enriches and memorizes the KPI relative to a particular call
 * in order to create a VoiceKpi when needed.
 *
 */
class VoiceSession implements KpiProviderCallback
{

    private static final String TAG = "V3D-EQ-VOICE-SLM";


    /**
     * Current voice KPI
     */
    private EQVoiceKpi kpi;

    /**
     * Kpi recorder
     */
    @NonNull
    private final KpiProviderService kpiRecorder;


    /**
     * List of all the 2G/3G/4G kpi
     */
    private EQRadioEventKpiPart radioEvents;



    private EQDirection direction;
    /**
     * Throughout the session a timestamp of 0 means "not reached". A non-zero setupTimestamp is
     * what separates a DROP (3) from a CAF (2) in computeEndId.
     */
    private long setupTimestamp = 0;
    private long connectedTimestamp;
    private long endTimestamp;
    private long offhookTimestamp;
    private long dialingTimestamp;
    private String phoneNumber;
    private int retryCount;
    private long startTimestamp;
    private boolean finished;
    private boolean volteCall = false;


    private String errorCodesText;
    private ArrayList<Integer> errorCodes;
    private ArrayList<String> errorReasons;


    @NonNull
    private final Context context;

    /**
     * Instance of a {@link EQVoiceErrorCodeStatus}
     *
     * Used to store the call error code at the end of the call
     *
     * Could be null
     *
     * @see EQVoiceErrorCodeStatus
     */
    private EQVoiceErrorCodeStatus errorStatus = null;

    /**
     * Receives the "error_codes=" entry when the voice KPI is built.
     */
    private StringBuffer terminationLog = new StringBuffer();

    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    @NonNull
    private final VoWifiDurationCalculator wifiTimeSource;

    @NonNull
    private final VoiceCallTypeClassifier callTypeResolver;

    @NonNull
    private final VoiceOverDataTracker voiceKpiCollector;

    @NonNull
    private final VoiceOverDataResolver volteChecker;

    @NonNull
    private final VoiceOverAnalyzer csFallbackChecker;

    @NonNull
    private final VoiceKpiBearerUpdater bearerUpdater;


    /**
     * Builder
     * @param context Application context
     */
    VoiceSession(@NonNull Context context, EQServiceMode mode, EQDirection direction, int subscriptionId, long startTimeMillis, long software_version, EQVoiceKpi kpi,
                 @NonNull VoWifiDurationCalculator wifiTimeSource,
                 @NonNull VoiceCallTypeClassifier callTypeResolver,
                 @NonNull VoiceOverDataTracker voiceKpiCollector,
                 @NonNull VoiceOverDataResolver volteChecker,
                 @NonNull VoiceOverAnalyzer csFallbackChecker,
                 @NonNull VoiceKpiBearerUpdater bearerUpdater,
                 @NonNull KpiProviderService kpiRecorder,
                 @NonNull KpiAnonymousFilter anonymousFilter)
    {
        // Keeps the application context so the session never holds on to a shorter-lived context
        // passed in by the caller.
        this.context = context.getApplicationContext();
        this.direction = direction;
        this.errorCodesText = "";
        this.kpi = kpi;
        this.kpiRecorder = kpiRecorder;
        this.anonymousFilter = anonymousFilter;

        // The session is registered with the builder before collection starts. startSession
        // unregisters it.
        EQKpiBuilder.getInstance().fillKpi(kpi, startTimeMillis, software_version, kpiRecorder);

        this.wifiTimeSource = wifiTimeSource;
        this.callTypeResolver = callTypeResolver;
        this.voiceKpiCollector = voiceKpiCollector;
        this.volteChecker = volteChecker;
        this.csFallbackChecker = csFallbackChecker;
        this.bearerUpdater = bearerUpdater;

        //Start kpi
        kpiRecorder.startKpi(kpi.getNetworkInfos());

        //Update collected events
        kpiRecorder.updateProviders(this);

        // The direction is copied into the KPI part here. getVoiceKpi later checks the field,
        // so changes made through setDirection are taken into account by that UNKNOWN check.
        kpi.getVoiceKpiPart().setDirection(direction.getKey());

        errorCodes = new ArrayList<>();
        errorReasons = new ArrayList<>();

        // Creating and start collecting call event
        radioEvents = new EQRadioEventKpiPart();
        // Radio events keep accumulating until stopRadioCollect. The fallback and fast-return
        // computations read this list.
        kpiRecorder.startKpi(radioEvents);
    }






    /*******************************
     ******* LIFE CYCLE ************
     *******************************/

    /**
     * Stop collecting for the current session and enrich its KPI
     */
    void startSession()
    {

        // Remove current session from current state
        EQKpiBuilder.getInstance().fillKpiEnd(kpi, kpiRecorder);

        // Stop collecting network information
        kpiRecorder.stopKpi(kpi.getNetworkInfos());

        // Notify all event list are now processed
        kpiRecorder.notifyProviders(this);

        // Enrich the radio information based on aggregated information which comes from providers
        enrichKpi(kpi);
    }


    /*********************************
     ***** CALL ENRICHER *************
     *********************************/

    /**
     * Enrich kpi with aggregated information from kpi providers
     */
    @VisibleForTesting
    private void enrichKpi(@NonNull EQVoiceKpi kpiToEnrich)
    {
        //Get provider details
        bearerUpdater.updateTechnologyBearers(kpiToEnrich,
                voiceKpiCollector.getEvents());

        // VoWiFi duration is only computed and stored when the collected events show a VoWiFi
        // period. Otherwise the WiFi time value is left untouched.
        if (csFallbackChecker.hasVoWifi(voiceKpiCollector.getEvents())) {
            kpiToEnrich.getNetworkInfos().setWifiTimeValue((long) wifiTimeSource.computeVoWifiDuration(voiceKpiCollector.getEvents()));
        }
    }







    /******************************************
     ********... KPI PROVIDER ****************
     ******************************************/

    /**
     * @inheritDoc
     */
    @Override
    public boolean equals(Object o) {

        // Avoid that consider a String have the same session than this.
        if(o instanceof String) return (!(phoneNumber == null) && phoneNumber.equals(o));
        else return super.equals(o);
    }
    /**
     * @inheritDoc
     */
    @Override
    public void onKpiEvent(EQKpiEvents eventName, long eventTimestamp, boolean isFake, EQKpiEventInterface event, final EQSnapshotKpi eqSnapshotKpi) {


        // Takes a fresh WiFi status snapshot for every event, so each recorded call state carries
        // the WiFi state at that moment.
        EQWiFiKpiPart voWifiStatus = kpiRecorder.fillKpi2(new EQWiFiKpiPart());
        reportCallKpi(eventName, eventTimestamp, isFake, event, eqSnapshotKpi, voWifiStatus);
    }


    /**
     * @inheritDoc
     */
    @NonNull
    @Override
    public HashSet<EQKpiEvents> getEvents()
    {
        // The event kinds this session is notified about once it is registered through
        // updateProviders.
        HashSet<EQKpiEvents> tab = new HashSet<>(1);
        tab.add(EQKpiEvents.RADIO_BEARER_CHANGED);
        tab.add(EQKpiEvents.RADIO_BEARER_CHANGED);
        tab.add(EQKpiEvents.AGGREGATE_BEARER_CHANGED);
        tab.add(EQKpiEvents.AGGREGATE_DATA_STATE_CHANGED);
        tab.add(EQKpiEvents.WIFI_STATUS_CHANGED);
        return tab;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getIdentifier() {
        return "VOICE_RADIO";
    }

// package private  usefulness

    /**
     * Stop collecting radio info
     */
    void stopRadioCollect() {
        EQLog.v(TAG, "stopRadioCollect()");
        //Stop collecting detailed change
        if(!kpiRecorder.stopKpi(radioEvents)){
            EQLog.w(TAG, "Can't stop collecting radio event list");
        }
    }

    /**
     * Called when the phone is off hook or on hold
     *
     * @param eventTimestampMillis
     */
    void updateRadioState(long eventTimestampMillis, VoiceCallState voiceCallState) {

        EQWiFiKpiPart currentVoWiFiState = new EQWiFiKpiPart();
        // Captures the current radio technology together with the call state, without waiting for
        // a KPI event.
        EQRadioKpiPart radioInfo = kpiRecorder.fillKpi2(new EQRadioKpiPart());

        EQWiFiKpiPart voWifiStatus = kpiRecorder.fillKpi2(currentVoWiFiState);

        // create fake event to indicate the status
        voiceKpiCollector.recordCallStateWithoutKpi(eventTimestampMillis, voWifiStatus,voiceCallState, radioInfo.getTechnology());
    }

    void onRadioStateChanged(boolean isOn){}

    /******************************************
     ******** MAIN KPI HANDLER ****************
     ******************************************/
    @VisibleForTesting
    public void reportCallKpi(EQKpiEvents eventName, long eventTimestamp, boolean isFake, EQKpiEventInterface event, final EQSnapshotKpi eqSnapshotKpi, @NonNull EQWiFiKpiPart voWifiStatus) {

        //Using TelephonyManager, we can detect if a call state is still inprogress or not
        //If not in progress, we can mark the call state as IDLE instead of the received state.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // If telephony already reports no call in progress, the state is forced to IDLE. A null
        // state leaves the decision to the received event.
        VoiceCallState voiceCallState = manager != null && manager.getCallState() == TelephonyManager.CALL_STATE_IDLE ? VoiceCallState.IDLE : null;

        voiceKpiCollector.recordCallState(eventTimestamp, event,
                voWifiStatus, voiceCallState, eqSnapshotKpi.getRadioInfo().getTechnology());

    }





    /*****************************************
     ********* SETTER *******************
     ****************************************/

    /**
     * Set phone number used for the call
     *
     * @param phoneNumber  Involved phone number
     */
    public void setPhoneNumber(String phoneNumber) {
        // The first non-null number wins. Later calls never replace it.
        if(phoneNumber != null && this.phoneNumber == null){
            this.phoneNumber = phoneNumber;
        }
    }

    /**
     * Set call direction
     * @param status Call direction
     * */
    public void setDirection(EQDirection status) {
        EQLog.i(TAG, "set Direction Status: " + status + " current:" + this.direction);
        // OUTGOING always overrides any direction. Any other value only replaces UNKNOWN, so an
        // established direction is never downgraded.
        if (status == EQDirection.OUTGOING) {
            // If we have an outgoing is set we do not keep any other direction
            this.direction = status;

        } else {
            // Only apply new status if current status is unknown
            if(this.direction == EQDirection.UNKNOWN) {
                this.direction = status;
            }
        }
        EQLog.i(TAG, "current Direction Status: " + this.direction);
    }

    /**
     * Set if the session is finished
     * @param finished True if the session is finished, false otherwise
     */
    void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Indicate that user is trying to get his own phone number
     * but dial a short phone number (*#100# for instance)
     * @param errorCodes List of error codes of the call
     * @param errorReasons List of error reasons of the call
     * @param filter anonymization filter
     */
    public boolean handleAnonymousCall(ArrayList<Integer> errorCodes, ArrayList<String> errorReasons, @NonNull KpiAnonymousFilter filter)
    {

        // This flag is only logged. The decision below depends on the USSD pattern alone.
        boolean isAnonymousNumberRejected = filter.shouldBeAnonymous(AnonymousFilter.PHONE_NUMBER);
        EQLog.v(TAG, "My number is anonymous: " + this.getPhoneNumber() + " ("+isAnonymousNumberRejected+ ")");

        // Matches short codes that start with *, #, *#, ** or ##, then at least one digit, and end
        // with * or #; for example "*#100#". Such numbers return false and leave the error status
        // unchanged.
        if (!TextUtils.isEmpty(this.getPhoneNumber()) && (this.getPhoneNumber().matches("^((\\*|#|\\*#|\\*\\*|##)(\\d{1,})((.*?))(\\*|#))$"))) {

            EQLog.v(TAG, "My number is " + this.getPhoneNumber() + " and he isn't anonymous, phone number is a USSD code");
            return false;
        }

        EQLog.v(TAG, "good but maybe is USSD if is anonymous");
        // Sets errorStatus here, so getVoiceKpi will not recompute it. The end id computed on the
        // next line is not stored.
        this.errorStatus = getSpecialCallStatus(errorCodes, errorReasons);
        computeEndId(errorCodes, errorReasons, computeConnectedDuration(), errorStatus);


        return true;
    }

    /**
     * Set off hook timestamp if not already set
     * @param duration Off hook timestamp
     */
    void setOffhookTimestamp(long duration) {
        // The value is a timestamp. The first non-zero value wins, so repeated off-hook or hold
        // events keep the earliest one.
        if(this.offhookTimestamp == 0)this.offhookTimestamp = duration;
    }

    /**
     * Unlike off-hook, the end timestamp is overwritten on every call.
     */
    public void setEndTimestamp(long duration) {
        this.endTimestamp = duration;
    }
    public void setSetupTimestamp(long setupTimestamp) {
        this.setupTimestamp = setupTimestamp;
    }
    public void setConnectedTimestamp(long connectedTimestamp) {this.connectedTimestamp = connectedTimestamp;}

    void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    void setDialingTimestamp(long dialingTimestamp) {
        this.dialingTimestamp = dialingTimestamp;
    }

    /**
     * Method used when the GSM stack reports a call failure.
     * @param errorCode
     */
    void checkSpecialStatus(ArrayList<?> errorCode, ArrayList<String> reasons) {
        // Wall-clock time used to fill in missing end and off-hook times.
        long date = System.currentTimeMillis();
        EQLog.i(TAG, "stopCall("+ errorCode+ ")");
        // Integer codes and String reasons go through the same routine, which sorts them by
        // element type.
        recordErrorCodes(errorCode);
        recordErrorCodes(reasons);
        if(this.direction == EQDirection.OUTGOING) {
            // A missing end time is replaced by the current time.
            if(this.endTimestamp == 0) {
                EQLog.w(TAG, "No idle time for this outgoing call");
                this.endTimestamp = date;
            }
            // Off-hook is backfilled only when the end is not earlier than now. That holds when
            // the end was just set from date above. Only outgoing calls get this.
            if(date <= this.endTimestamp && this.offhookTimestamp == 0) {
                EQLog.w(TAG, "No offhook time for this outgoing call");
                this.offhookTimestamp = date;
            }

        } else if(this.endTimestamp == 0) {
            // for incoming call
            EQLog.w(TAG, "No idle time for this incoming call");
            this.endTimestamp = date;
        }
    }

    /**
     * Create a list of error codes from an object
     * @param errorCodeObject Error codes, it could be a list of Integer or a list of Strings
     */
    private void recordErrorCodes(List<?> errorCodeObject){
        if (errorCodeObject != null) {
            for (Object o : errorCodeObject) {

                // Integers go to errorCodes and Strings go to errorReasons. Elements of any other
                // type are skipped. errorCodesText grows with a trailing comma, e.g. "16,BUSY,".
                if (o instanceof Integer) {

                    int errorCode = (int) o;
                    errorCodesText += errorCode + ",";
                    if (errorCodes == null) errorCodes = new ArrayList<>();
                    this.errorCodes.add(errorCode);
                }else  if (o instanceof String) {

                    String reason = (String) o;
                    errorCodesText += reason + ",";

                    if (errorReasons == null) errorReasons = new ArrayList<>();
                    this.errorReasons.add(reason);
                }
            }
            EQLog.i(TAG, "Receive a list of errors for the last call (" + errorCodeObject + ")");
        }
    }


    /*******************************
     ********* COMPUTE **************
     ******************************/

    /**
     * Compute the related kpis to return on a fast return scenario
     */
    private Long computeFastReturnTime() {

        long fallbackTime = 0;

        // Call type 3 is a VoLTE call
        boolean isVolteCall = volteChecker.isVoLteCapable() && callTypeResolver.classifyVoiceCallType(connectedTimestamp, endTimestamp, direction, voiceKpiCollector.getEvents()) == 3;

        // Fast return only applies to calls that are not VoLTE (type 3). VoLTE calls always give
        // null.
        if (!isVolteCall) {
            boolean found = false;
            // The radio event list is read under a lock on radioEvents.
            synchronized (radioEvents) {
                // Try to find a bearer change to 4G after the end of the call
                for (EQRadioKpiPart detailedRadio : radioEvents.getRadioEventList()) {

                    // Get first bearer change after the end of call
                    if (detailedRadio.getTimestamp() >= endTimestamp && detailedRadio.getTechnology().getGeneration() == EQNetworkGeneration.NORM_4G) {

                        EQLog.d(TAG, "Call switch 4G at " + detailedRadio.getTimestamp() + " fast return detected (" + endTimestamp + ")");
                        // Uses the first 4G event, in list order, at or after the end. Example:
                        // end 50000, 4G at 52500 gives 2500 ms.
                        fallbackTime = detailedRadio.getTimestamp() - endTimestamp;
                        found = true;
                        break;
                    }
                }
            }
            // Null, not 0, means no return to 4G was seen.
            if (!found) {
                EQLog.d(TAG, "No 4G found for fast return KPI");
                return null;
            }
        } else {
            EQLog.d(TAG, "VoLTE Call, no Fast Return time");
            return null;
        }

        return fallbackTime;
    }

    /**
     * Compute the delay before a circuit switch fallback to 2G/3G, or null if none
     */
    private Long computeCsFallbackTime(boolean hasVoLte, final EQRadioKpiPart callStartState) {

        long fallbackTime = 0;

        // If call have start in 2G/3G or is volte we do not need to consider fallback
        if(!hasVoLte && callStartState.getTechnology().getGeneration() == EQNetworkGeneration.NORM_4G) {

            // Try to find a bearer change to 2G/3G during call
            boolean found = false;
            // Only reached when VoLTE is absent and the call started on 4G. Every other case
            // returns null.
            synchronized (radioEvents) {
                for (EQRadioKpiPart detailedRadio : radioEvents.getRadioEventList()) {

                    // Get first bearer change during call
                    if (detailedRadio.getTechnology().getGeneration() != EQNetworkGeneration.NORM_4G && detailedRadio.getTimestamp() > callStartState.getTimestamp()) {

                        EQLog.d(TAG, "Call switch to 2G/3G (" + detailedRadio.getTimestamp() + ") - " + callStartState.getTimestamp());
                        // Uses the first non-4G event strictly after the start state. Example:
                        // start 10000, 3G at 11200 gives 1200 ms.
                        fallbackTime = detailedRadio.getTimestamp() - callStartState.getTimestamp();
                        found = true;
                        break;
                    }
                }
            }
            if(!found) {
                EQLog.d(TAG, "Call doesn't switch to 3G/2G");
                return null;
            }
        } else {

            EQLog.d(TAG, "Call started in 4G or VoLTE call (" + volteCall + ")");
            return null;
        }
        return fallbackTime;
    }

    /**
     * Return the call duration
     * @return the call duration
     */
    private long computeConnectedDuration() {
        long speechTime = 0;
        // 0 when the call never connected. Example: connected 20000, end 65000 gives 45000 ms.
        if(this.connectedTimestamp > 0) speechTime = this.endTimestamp - this.connectedTimestamp;
        return speechTime;
    }

    /**
     * Indicate if a call recorded from the device's call log is considered
     * answered by the user or not depending on the direction and the duration
     * of the call
     * @return True in case of an answered call, false otherwise
     */
    private boolean isConsideredAnswered() {

        // Incoming calls use the computed speech time.
        if(direction == EQDirection.INCOMING && computeConnectedDuration() == 0) return false;
        // Outgoing calls use the aggregated connected time stored in the part. getVoiceKpi sets it
        // only when connectedTimestamp > 0, so it must run before this check.
        if(direction == EQDirection.OUTGOING && kpi.getVoiceKpiPart().getConnectedTimeAgg() == 0) return false;
        return true;
    }


    /**
     * Return the voice end id
     *
     * @param codes call or GSM error codes
     * @param reasons call or GSM error reasons
     * @param connectedTime call speech duration
     * @param status call status reported by the GSM stack Disconnected / Dropped / Rejected
     * @return the voice end id
     */
    private int computeEndId(ArrayList<Integer> codes, final ArrayList<String> reasons, long connectedTime, EQVoiceErrorCodeStatus status) {

        EQLog.i(TAG, "getEndId for Codes : " + codes + "; For Status : " + status);

        // A status parsed from the error string takes precedence over raw codes. End ids: 1
        // success, 2 CAF, 3 drop, 4 connected, 5 not connected. Integer.MAX_VALUE means do not
        // monitor.
        if(status != null) {
            switch (status) {
                case CODE_NORMAL:
                    if (connectedTime > 0) {
                        EQLog.d(TAG, "SpeechTime > 0 : This is a SUCCESS");
                        return 1;
                    } else {
                        EQLog.d(TAG, "SpeechTime == 0 : Don't monitor this call");
                        return Integer.MAX_VALUE;
                    }

                case CODE_ERROR:
                    if (this.setupTimestamp > 0) {
                        EQLog.d(TAG, "Alerting > 0 : This is a DROP");
                        return 3;
                    } else {
                        EQLog.d(TAG, "Alerting == 0 : This is a CAF");
                        return 2;
                    }

                default:
                    if (connectedTime > 0) {
                        EQLog.d(TAG, "SpeechTime > 0 : This is a CONNECTED CALL");
                        return 4;
                    } else {
                        EQLog.d(TAG, "SpeechTime == 0 : This is a NOT_CONNECTED CALL");
                        return 5;
                    }
            }
        }
        else
        {
            EQLog.d(TAG, "No Special rule, try to get classic code error");
            // A null or empty code list falls through to the speech-time rule below.
            if(codes != null && codes.size() > 0)
            {
                if (hasClassicErrorCode(codes, reasons))
                {
                    EQLog.d(TAG, "Classic code error found");
                    if (this.setupTimestamp > 0)
                    {
                        EQLog.d(TAG, "Alerting > 0 : This is a DROP");
                        return 3;
                    }
                    else
                    {
                        EQLog.d(TAG, "Alerting == 0 : This is a CAF");
                        return 2;
                    }
                }
                else
                {
                    if (connectedTime > 0)
                    {
                        EQLog.d(TAG, "No classic code error found, and SpeechTime > 0 : This is a SUCCESS");
                        return 1;
                    }
                    else
                    {
                        EQLog.d(TAG, "No classic code error found, and SpeechTime == 0 : Don't Monitor this call");
                        return Integer.MAX_VALUE;
                    }
                }
            }
            // Didn't receive error code
            else if (connectedTime > 0)
            {
                EQLog.d(TAG, "Didn't receive error code, and SpeechTime > 0 : This is a SUCCESS");
                return 1;
            }
            else
            {
                EQLog.d(TAG, "Didn't receive error code, and SpeechTime == 0 :  Don't Monitor this call");
                return Integer.MAX_VALUE;
            }
        }
    }


    /**
     * Indicate if the call is considered as a classic end error or not. In other words
     * consider if the GSM stack have report a standard GSM error code for a voice call
     * @param codes call or GSM error codes
     * @param reasons call or GSM error reasons
     * @return True if the call is a error cause, false otherwise
     */
    private boolean hasClassicErrorCode(List<Integer> codes, List<String> reasons) {

        // Check run codes
        if (codes != null) {
            for(int code : codes) {
                // Only codes decide. 32 or above counts as a classic error; 31 and below do not.
                if (code > 31) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Return the call errors status
     * @param codes call or GSM error codes
     * @param reasons Call or GSM error reasons
     */
    @Nullable
    private EQVoiceErrorCodeStatus getSpecialCallStatus(ArrayList<Integer> codes, final ArrayList<String> reasons)
    {
        EQLog.i(TAG, "getSpecialCallStatus : " + codes + " reasons : " +reasons);
        String errorCode = buildErrorCodeString(codes, reasons);
        // If errorCode not null then parse conversion
        if(errorCode!= null) return VoiceErrorCodeParser.parse(errorCode);
        return null;
    }

    /**
     * Create a CSV errors codes string
     *
     * @param codes GSM error code
     * @param reasons GSM error reason
     *
     * @return a CSV errors codes string
     */
    private String buildErrorCodeString(ArrayList<Integer> codes, final ArrayList<String> reasons)
    {
        StringBuilder terminationCode = null;
        if (codes != null) {
            for (Integer code : codes) {
                // Null elements are skipped. Example: codes [16, 31] and reasons ["BUSY"] give
                // "16,31,BUSY".
                if (code != null) {
                    if (terminationCode == null) terminationCode = new StringBuilder();
                    else terminationCode.append(",");
                    terminationCode.append(code);
                }
            }
            // Reasons are only appended when codes is non-null.
            if (reasons != null) {
                for (String s : reasons) {
                    if (terminationCode == null) terminationCode = new StringBuilder();
                    else terminationCode.append(",");
                    terminationCode.append(s);
                }
            }
            // When codes is non-null but nothing was appended, the builder stays null and
            // String.valueOf returns the text "null", not a null reference.
            return String.valueOf(terminationCode);
        }

        return null;
    }

    /********************************
    ****** USEFUL **********************
     ********* CAUTION CAREFULLY *******
     ******************************/

    /**
     * Return the call timestamp
     * @return the connected timestamp
     */
    public long getConnectedTimestamp() {
        return this.connectedTimestamp;
    }

    /**
     * Return the call timestamp
     * @return the call timestamp
     */
    public long getSetupTimestamp() {
        return this.setupTimestamp;
    }


    /**
     * Return the idle timestamp
     * @return the idle timestamp
     */
    public long getEndTimestamp() {
        return this.endTimestamp;
    }

    long getStartTimestamp() {
        return startTimestamp;
    }

    long getOffhookTimestamp() {
        return offhookTimestamp;
    }

    int getRetryCount() {
        return retryCount;
    }

    long getDialingTimestamp() {
        return dialingTimestamp;
    }

    /**
     * Return the callData
     * @return the callData
     */
    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    void setStartTimestamp(long currentTimeMillis) { startTimestamp = currentTimeMillis;}


    boolean isFinished() {
        return finished;
    }

    /**
     * Finalize the session and return the voice KPI
     */
    EQVoiceKpi finalizeSession() {

        return getVoiceKpi();
    }


    /*********************************
     ********* DETAILED KPI ***********
     ******************************/

    private EQVoiceKpi getVoiceKpi() {
        EQLog.i(TAG, "finalizeSession()");

        // Stored before the anonymization checks below.
        kpi.getVoiceKpiPart().setPhoneNumberForSSM(phoneNumber);


        // If direction is unknown, search it in the call log
        if (this.direction == EQDirection.UNKNOWN) {

            // Set direction
            this.direction = searchDirectionInCallLog(phoneNumber, kpi.getScenarioId());
        }
        kpi.getVoiceKpiPart().setDirection(direction.getKey());

        // Set phone number size unless short codes must be anonymized
        if(!anonymousFilter.shouldBeAnonymous(AnonymousFilter.SHORT_CODE)) kpi.getVoiceKpiPart().setPhoneNumberSize(phoneNumber != null?phoneNumber.length():null);

        // Set phone number unless it must be anonymized
        if(!anonymousFilter.shouldBeAnonymous(AnonymousFilter.PHONE_NUMBER)) kpi.getVoiceKpiPart().setPhoneNumber(phoneNumber);

        // Set MultiRab if not already set
        if (kpi.getVoiceKpiPart().getMultiRab() != EQMultiRabStatus.DATA_DETECTED) {

            // Test Data state
            try {
                // A failure to read the data setting is only logged and leaves MultiRab unchanged.
                if (!ConnectivityUtils.isMobileDataEnabled(context.getApplicationContext()))
                    kpi.getVoiceKpiPart().setMultiRab(EQMultiRabStatus.DATA_DISABLED_BY_USER);
            } catch (Exception e) {
                EQLog.d(TAG, e, "");
            }
        }


        // If no onCallConnected occur
        if (connectedTimestamp  <= 0) {
            // The scenario id is passed as the reference time for the call-log search window.
            long callDuration = searchCallDurationInCallLog(phoneNumber, kpi.getScenarioId(), direction);
            // -1 means no matching entry. A 0 duration is accepted.
            if (callDuration > -1) {

                if(direction == EQDirection.OUTGOING) {
                    // Example: end 100000 and a 30 s log duration (30000 ms) give connected 70000.
                    connectedTimestamp = endTimestamp  - callDuration;
                } else {
                    // For incoming calls, off-hook stands in for the connection time.
                    connectedTimestamp = this.offhookTimestamp;
                }
            }


        }

        // Search timestamp from call state
        if(this.direction == EQDirection.OUTGOING)
        {
            if(this.startTimestamp > 0) {
                if(this.dialingTimestamp > 0) {
                    // Each outgoing delay needs both ends set (non-zero). Example: start 1000,
                    // dialing 1200 gives dialing time 200.
                    kpi.getVoiceKpiPart().setDialingTime(this.dialingTimestamp - this.startTimestamp);
                }
                if(this.setupTimestamp > 0) {
                    kpi.getVoiceKpiPart().setOutSetupTime(this.setupTimestamp - this.startTimestamp);
                }
                if(this.connectedTimestamp > 0) {
                    kpi.getVoiceKpiPart().setOutConnectedTime(this.connectedTimestamp - this.startTimestamp);
                }
                if(this.endTimestamp > 0)
                {
                    kpi.getVoiceKpiPart().setOutSessionTime((this.endTimestamp - this.startTimestamp));
                }
            }

            if(this.dialingTimestamp > 0) {
                if(this.setupTimestamp > 0) {
                    kpi.getVoiceKpiPart().setEstablishingTime(this.setupTimestamp - this.dialingTimestamp);
                }
                if(this.connectedTimestamp > 0) {
                    kpi.getVoiceKpiPart().setOutRemoteAlertTime(this.connectedTimestamp - this.dialingTimestamp);
                }
                if(this.endTimestamp > 0) {
                    kpi.getVoiceKpiPart().setOutNetworkReleasedTime(this.endTimestamp - this.dialingTimestamp);
                }
            }

            if(this.setupTimestamp > 0) {
                if(this.connectedTimestamp > 0) {
                    // Ringing time is only set when positive.
                    if (this.connectedTimestamp - this.setupTimestamp > 0) {
                        kpi.getVoiceKpiPart().setRingingTime(this.connectedTimestamp - this.setupTimestamp);
                    }
                }
                if(this.endTimestamp > 0)
                {
                    kpi.getVoiceKpiPart().setOutRemoteReleasedActivityTime((this.endTimestamp - this.setupTimestamp));
                }
            }
        } else {

            if(this.setupTimestamp > 0) {
                if(this.connectedTimestamp > 0) {
                    if (this.connectedTimestamp - this.setupTimestamp > 0) {
                        kpi.getVoiceKpiPart().setRingingTime(this.connectedTimestamp - this.setupTimestamp);
                    }
                }
                if(this.endTimestamp > 0) {
                    kpi.getVoiceKpiPart().setInSessionTime(this.endTimestamp - this.setupTimestamp);
                }
            }
        }

        // Must run before isConsideredAnswered, which reads this aggregate for outgoing calls.
        if(this.connectedTimestamp > 0) {
            kpi.getVoiceKpiPart().setConnectedTimeAgg(this.endTimestamp - this.connectedTimestamp);
        }
        // Try ot get call status if no code as already assigned
        if (errorStatus == null) errorStatus = getSpecialCallStatus(errorCodes, errorReasons);

        // Uses the codes and reasons gathered by checkSpecialStatus.
        int endId = computeEndId(errorCodes, errorReasons, computeConnectedDuration(), errorStatus);

        kpi.getVoiceKpiPart().setEndId(endId);

        // Unless status is #2 (CAF) or #3 (DROP), check whether the call was answered
        if (kpi.getVoiceKpiPart().getEndId() != 2 && kpi.getVoiceKpiPart().getEndId() != 3)
        {
            if (!isConsideredAnswered()) {
                EQLog.i(TAG, "Considered not answered");
                // Indicate status as not connected call
                kpi.getVoiceKpiPart().setEndId(5);
            } else {
                EQLog.i(TAG, "Considered as answered , status is : " + kpi.getVoiceKpiPart().getEndId());
            }
        }


        // Compute CSFB
        Long csFbackTime = computeCsFallbackTime(csFallbackChecker.hasVoLte(voiceKpiCollector.getEvents()), kpi.getRadioInfoStart());
        int voiceCallType = callTypeResolver.classifyVoiceCallType(offhookTimestamp, endTimestamp, direction, voiceKpiCollector.getEvents());
        Long fastReturnTime = computeFastReturnTime();
        EQLog.v(TAG, "csFallBackTime = " + csFbackTime);
        EQLog.v(TAG, "callType = " + voiceCallType);
        EQLog.v(TAG, "fastReturnTime = " + fastReturnTime);

        // Null fallback or fast-return times mean none was detected.
        kpi.getVoiceKpiPart().setCSFallbackTime(csFbackTime);
        kpi.getVoiceKpiPart().setCallType(voiceCallType);
        kpi.getVoiceKpiPart().setFastReturnType(fastReturnTime);
        // Serialize error codes
        terminationLog.append( "error_codes=" + buildErrorCodeString(errorCodes, errorReasons));
        kpi.getVoiceKpiPart().setTerminaisonCode(String.valueOf(terminationLog));

        return kpi;
    }


    /*********************************
     ********** HISTORIC **************
     ********************************/

    /**
     * Search original call direction in call log using certain criteria
     * @param number The targeted number
     * @return a EQDirection result
     */
    private EQDirection searchDirectionInCallLog(String number, long endTs) {

        EQLog.i(TAG, "searchCallDurationFromDatabase(" + number + ", " + endTs + ")");
        Cursor cursor = null;

        // Define request
        Uri URI_CALL = Uri.parse("content://call_log/calls");
        // Same two-minute window as the duration search. No type filter is applied, so the row's
        // type decides the direction.
        String vrfyCall = "date >= " + (endTs - (long)2 * 60 * 1000); // Search from 2 min before

        try {
            // A null projection returns every column. DEFAULT_SORT_ORDER lists the newest calls
            // first.
            cursor = context.getContentResolver().query(URI_CALL, null, vrfyCall, null, CallLog.Calls.DEFAULT_SORT_ORDER);

            if ((cursor != null)) {
                if (cursor.moveToFirst()) {
                    do {
                        int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                        String numberFromDB = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                        String dateFromDb = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));

                        if(dateFromDb!= null) EQLog.d(TAG, "Date from DB : " + dateFromDb);

                        // If number match then get the direction for the cursor entry
                        if(number == null || numberFromDB == null || !PhoneNumberUtils.compare(number, numberFromDB)) {
                            EQLog.v(TAG, "Phone numbers are different ones, don't keep duration value");
                        } else {

                            EQLog.v(TAG, "Phone numbers seems to be the same, set the duration info");
                            // The first row with a matching number ends the search. A type other
                            // than outgoing or incoming returns UNKNOWN without looking further.
                            switch (type) {
                                case CallLog.Calls.OUTGOING_TYPE:
                                    return EQDirection.OUTGOING;

                                case CallLog.Calls.INCOMING_TYPE:
                                    return EQDirection.INCOMING;

                                default:
                                    return EQDirection.UNKNOWN;
                            }
                        }

                    } while (cursor.moveToNext());

                } else {
                    EQLog.w(TAG, "Cursor empty");
                }
            }
        } catch (Exception e){
            EQLog.i(TAG, "Failed to get call in DB : " + e);
        }
        finally {
            // Close failures are ignored so they cannot replace the result.
            if(cursor != null) try {
                cursor.close();
            } catch (Exception e) {
                // Do nothing
            }
        }

        // UNKNOWN when nothing matched, the cursor was empty or null, or the query threw.
        return EQDirection.UNKNOWN;
    }


    /**
     * Search call duration in call log according to some criteria
     * @param number The targeted number
     * @param endTS Timestamp used to restrict the search
     * @param direction direction to filter the search More precisely
     * @return a call duration in millisecond (-1 if not found)
     */
    private long searchCallDurationInCallLog(String number, long endTS, EQDirection direction)
    {
        EQLog.i(TAG, "searchCallDurationFromDatabase(" + number + ", " + endTS + "," + direction+ ")");

        long duration = -1;
        Cursor cursor = null;

        // Define request
        Uri URI_CALL = Uri.parse("content://call_log/calls");
        String[] sCallLog = {CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION};
        // The window starts 120000 ms (two minutes) before endTS. Example: endTS 1000000 gives
        // date >= 880000.
        String vrfyCall = CallLog.Calls.DATE + " >= " + (endTS - 120000L); // Search from 2 min before

        if(direction == EQDirection.INCOMING){
            // Missed calls are included so an unanswered incoming call can still be found.
            vrfyCall += " and (" + CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE + " or " + CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + ")";
        }
        else if(direction == EQDirection.OUTGOING) vrfyCall += " and " + CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;

        try {
            cursor = context.getContentResolver().query(URI_CALL, sCallLog, vrfyCall, null, CallLog.Calls.DEFAULT_SORT_ORDER);

            // Newest entries come first, so the most recent matching call wins.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String durationFromDB = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION));
                    String numberFromDB = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    String dateFromDb = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));

                    if(dateFromDb!= null) EQLog.d(TAG, "Date from DB : " + dateFromDb);
                    if(durationFromDB != null){
                        EQLog.d(TAG, "Duration from DB : " + durationFromDB);
                        EQLog.i(TAG, "Number Searched : " + number + " ; Number from Db : " + numberFromDB);

                        // If number match then get the duration for the cursor entry
                        if(number == null || numberFromDB == null || !PhoneNumberUtils.compare(number, numberFromDB)) {
                            EQLog.v(TAG, "Phone numbers are different ones, don't keep duration value");
                        } else {
                            EQLog.v(TAG, "Phone numbers seems to be the same, set the duration info");
                            // The call log stores seconds. Example: "42" becomes 42000 ms. A
                            // non-numeric value throws, is caught below, and leaves -1.
                            duration = Integer.parseInt(durationFromDB) * 1000;
                            break;
                        }
                    }
                    else
                    {
                        EQLog.w(TAG, "Duration field was null");
                    }

                } while (cursor.moveToNext());

            } else {
                EQLog.w(TAG, "Cursor empty");
            }
        } catch (Exception e){
            EQLog.i(TAG, "Failed to get call in DB : " + e);
        }
        finally {
            if(cursor != null) try {
                cursor.close();
            } catch (Exception e) {
                // Do nothing
            }
        }

        // -1 when no row matched or the query failed.
        return duration;
    }
}
