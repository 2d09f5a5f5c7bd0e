package com.v3d.equalcore.internal.kpi.voice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.kpi.base.EQVoiceKpi;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.provider.impl.voice.VoicePingManager;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.VoiceOverAnalyzer;
import com.v3d.equalcore.internal.provider.impl.voice.voiceoverdata.k.VoiceCallEventWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A SlmStatusCalculator computes the SLM status of a voice call for a single rule type,
 * using the thresholds configured for that rule.
 */
public class SlmStatusCalculator {


    //
    //  --------------------- FIELDS AND PROPERTIES -------------------------------------------
    //


    /**
     * the rule id, also used to compare instances
     */
    @NonNull
    private final int ruleType;

    /**
     * the thresholds for this rule
     */
    @NonNull
    private final HashMap<String, String> thresholds;

    /**
     * classifies calls for the rules that depend on coverage or call duration
     */
    @NonNull
    private final VoiceKpiClassifier classifier;


    //
    //  ------------------------- METHODS -----------------------------------------------------
    //


    /**
     * Constructor
     * @param ruleType the rule id
     * @param thresholds the thresholds for this rule
     * @param classifier the classifier used by this rule
     */
    public SlmStatusCalculator(int ruleType, @NonNull HashMap<String, String> thresholds, @NonNull VoiceKpiClassifier classifier) {
        this.ruleType = ruleType;
        this.thresholds = thresholds;
        this.classifier = classifier;
    }

    /**
     * The rule id
     */
    public int getRuleType() {
        return ruleType;
    }

    /**
     * Returns the threshold for the key as an integer, or null if it is missing or not a number
     * @param key the threshold key
     */
    @Nullable
    public Integer getThreshold(String key) {
        try {
            return Integer.valueOf(thresholds.get(key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Classify a test call as weak 4G (if so)
     */
    boolean isWeak4G(EQVoiceKpi kpi) {
        // Weak when the call ends on 4G at or below 4G_RSSI_LEVEL, or when the first radio sample
        // after hangup is at or below that level on any generation. A part with neither proto
        // value reads as 0 dBm here.
        Integer level = getThreshold("4G_RSSI_LEVEL");
        if (level == null) {
            return false;
        }
        return (kpi.getTechnologyEnd().getTechnologyBearer().getGeneration() == EQNetworkGeneration.NORM_4G && getPartRssi(kpi.getRadioInfoEnd()) <=  level)
                ||
                (kpi.getVoiceKpiPart().getFirstRadioAfterHangup() != null && getPartRssi(kpi.getVoiceKpiPart().getFirstRadioAfterHangup()) <=  level);
    }

    /**
     * @param key the setting key to get
     * @return its raw value
     */
    @Nullable
    public String getSetting(String key) {
        return thresholds.get(key);
    }

    /**
     * Same shape as isWeak4G, but it uses the plain RSSI of each radio part. The post-hangup
     * branch is not limited to 3G either.
     */
    boolean isWeak3G(EQVoiceKpi kpi) {
        Integer level = getThreshold("3G_RSSI_LEVEL");
        if (level == null) {
            return false;
        }
        return (kpi.getTechnologyEnd().getTechnologyBearer().getGeneration() == EQNetworkGeneration.NORM_3G && kpi.getRadioInfoEnd().getRssiDbm() <= level)
                ||
                (kpi.getVoiceKpiPart().getFirstRadioAfterHangup() != null && kpi.getVoiceKpiPart().getFirstRadioAfterHangup().getRssiDbm() <= level);
    }

    /**
     * Evaluates a single Outgoing Call based on the {@link #ruleType}
     * @return 2 when an outgoing call got none of the expected responses, 1 otherwise
     */
    public int evaluateOutgoingCall(EQVoiceKpi kpiEnd, @NonNull ArrayList<Integer> partSipPostDialDelayMs, @NonNull ArrayList<Integer> partSipResponseTimeMs) {

        // Only rule 5 judges outgoing calls. Every other rule, and every incoming call, yields 1.
        if(ruleType == 5) {
            if (kpiEnd.getCallDirection() == EQDirection.OUTGOING.getKey()) {
                //Any of the codes 3, 2 or 1 present in the first list
                boolean noResponse = (partSipPostDialDelayMs.contains(3)) || (partSipPostDialDelayMs.contains(2)) || partSipPostDialDelayMs.contains(1);
                //Any of the codes 2 or 1 present in the second list
                boolean onlyRinging = partSipResponseTimeMs.contains(2) || partSipResponseTimeMs.contains(1);
                //Neither list holds any of the expected codes
                boolean buggyOutgoingCall = (!noResponse && !onlyRinging);
                if (buggyOutgoingCall) {
                    return 2;
                }
            }
        }
        return 1;
    }

    /**
     * Computes the slm status of a call for this rule type.
     *
     * @param cafRule the CAF rule, whose thresholds are used by the classifier
     * @param kpiEnd the {@link EQVoiceKpi} of the call
     * @param pingManager the ping source for ping based rules
     * @param cellIdsStart the Cell Ids List @ the call beginning
     * @param callWillClose whether the call is being closed
     * @param voWifiSamples samples merged with {@code callStatusSamples} for the VoWiFi rules
     * @param callStatusSamples samples merged with {@code voWifiSamples} for the VoWiFi rules
     * @return a new status
     */
    public int computeSlmStatus(SlmStatusCalculator cafRule, EQVoiceKpi kpiEnd, VoicePingManager pingManager, ArrayList<Integer> cellIdsStart, boolean callWillClose,
                                @Nullable ArrayList<VoiceCallEventWrapper> voWifiSamples, @Nullable ArrayList<VoiceCallEventWrapper> callStatusSamples) {

        int status;
        // Every rule falls back to 1. Rules 2, 3 and 4 return 3 while the call is still open and
        // run the CAF-limited classification only once the call closes.
        switch(ruleType) {
            case 1:
                //The max qualify time comes from the CAF rule thresholds
                Integer cafMaxQualifyTime = cafRule != null ? cafRule.getThreshold("CAF_MAX_QUALIFY_TIME") : null;

                int startEventStatus = classifier.classifyShortCall(kpiEnd,cafMaxQualifyTime);
                int endEventStatus = classifier.classifyByCoverage(kpiEnd, cafRule, callWillClose);
                EQLog.v("NBX-EQ-VOICE-SLM", "Start Netstate status = " + startEventStatus + ", End coverage status = " + endEventStatus);
                // A start status of 2 overrides whatever the coverage classification found.
                status = startEventStatus == 2 ? 2 : endEventStatus;
                break;
            case 2:
                //3G call, or 4G call for which the ping manager reports both checks
                if (pingManager != null && (kpiEnd.getTechnologyEnd().getTechnologyBearer().getGeneration() == EQNetworkGeneration.NORM_3G || (kpiEnd.getTechnologyEnd().getTechnologyBearer().getGeneration() == EQNetworkGeneration.NORM_4G && pingManager.hasSuccess() && pingManager.hasConsecutiveFailures()))) {
                    status = callWillClose ? classifier.classifyWithCafLimit(kpiEnd,cafRule) : 3;
                }else{
                    status = 1;
                }
                break;
            case 3:
                if (isWeak2G(kpiEnd) || isWeak3G(kpiEnd) || isWeak4G(kpiEnd)) {
                    status = callWillClose ? classifier.classifyWithCafLimit(kpiEnd,cafRule) : 3;
                } else {
                    status = 1;
                }
                break;
            case 4:
                // The rule matches only when the first cell id recorded at call start is
                // Integer.MAX_VALUE. A null or empty list counts as no match.
                if (kpiEnd != null && cellIdsStart != null && cellIdsStart.size() > 0 && cellIdsStart.get(0) == Integer.MAX_VALUE) {
                    status = callWillClose ? classifier.classifyWithCafLimit(kpiEnd,cafRule) : 3;
                } else {
                    status = 1;
                }
                break;
            case 6:
                if(kpiEnd != null){
                    // Flags a 4G call that never aggregated connected time but whose outgoing
                    // connected time lies strictly between 0 and CALL_DURATION_MAX.
                    if(kpiEnd.getVoiceKpiPart().getConnectedTimeAgg() <= 0
                            && kpiEnd.getTechnologyEnd().getTechnologyBearer().getGeneration() == EQNetworkGeneration.NORM_4G
                            && kpiEnd.getVoiceKpiPart().getOutConnectedTime() > 0
                            && kpiEnd.getVoiceKpiPart().getOutConnectedTime() < getThreshold("CALL_DURATION_MAX")) {
                        status = 2;
                    } else {
                        status = 1;
                    }
                } else {
                    status = 1;
                }
                break;
            case 8:
                // Rule 8 never changes the status. It rewrites kpiEnd in place, setting the end
                // bearer and end radio technology to GPRS when the call ended under coverage on an
                // unknown generation after starting on a known one. Callers see the changed KPI
                // afterwards.
                if(kpiEnd.getRadioInfoEnd().isUnderCoverage() && kpiEnd.getTechnologyEnd().getTechnologyBearer().getGeneration() == EQNetworkGeneration.UNKNOWN
                        && kpiEnd.getTechnologyStart().getTechnologyBearer().getGeneration() != EQNetworkGeneration.UNKNOWN) {
                    EQLog.i("NBX-EQ-VOICE-SLM", "Force 2G network in radio end");
                    kpiEnd.getTechnologyEnd().setTechnologyBearer(EQNetworkType.GPRS);
                    kpiEnd.getRadioInfoEnd().setTechnology(EQNetworkType.GPRS);
                }
                status = 1;
                break;
            case 9:
                // Each VoWiFi rule builds its own merged, time-sorted list, so the caller's lists
                // keep their contents. Rule 9 needs only the VoWiFi to circuit-switch transition.
                // Rules 10 and 13 also require an SSID change or VoLTE being disabled.
                ArrayList<VoiceCallEventWrapper> mixedSamples1 = mergeSamples(voWifiSamples, callStatusSamples);
                VoiceOverAnalyzer voiceOverAnalyzer = new VoiceOverAnalyzer();
                status = voiceOverAnalyzer.hasVoWifiToCircuitSwitch(mixedSamples1) ? 3 : 1;
                break;
            case 10:
                ArrayList<VoiceCallEventWrapper> mixedSamples2 = mergeSamples(voWifiSamples, callStatusSamples);
                VoiceOverAnalyzer voiceOverAnalyzer2 = new VoiceOverAnalyzer();
                status = voiceOverAnalyzer2.hasVoWifiToCircuitSwitch(mixedSamples2) && voiceOverAnalyzer2.hasSsidChange(mixedSamples2) ? 3 : 1;
                break;
            case 13:
                ArrayList<VoiceCallEventWrapper> mixedSamples3 = mergeSamples(voWifiSamples, callStatusSamples);
                VoiceOverAnalyzer voiceOverAnalyzer3 = new VoiceOverAnalyzer();
                status = voiceOverAnalyzer3.hasVoWifiToCircuitSwitch(mixedSamples3) && voiceOverAnalyzer3.hasVoLteDisabled(mixedSamples3) ? 3 : 1;
                break;
            default:
                status = 1;
        }
        return status;
    }

    /**
     * Null inputs count as empty, and the result is always a new list. Because the sort is stable,
     * VoWiFi samples come before call status samples that share a timestamp.
     */
    @NonNull
    private ArrayList<VoiceCallEventWrapper> mergeSamples(@Nullable ArrayList<VoiceCallEventWrapper> voWifiSamples, @Nullable ArrayList<VoiceCallEventWrapper> callStatusSamples) {
        ArrayList<VoiceCallEventWrapper> mixedSamples1 = new ArrayList<>();
        if(voWifiSamples != null) {
            mixedSamples1.addAll(voWifiSamples);
        }
        if(callStatusSamples != null) {
            mixedSamples1.addAll(callStatusSamples);
        }
        return sortByValue(mixedSamples1);
    }

    @NonNull
    private ArrayList<VoiceCallEventWrapper> sortByValue(@NonNull ArrayList<VoiceCallEventWrapper> samples) {
        // Sorting a copy leaves the input list in its original order.
        ArrayList<VoiceCallEventWrapper> list = new ArrayList<>(samples);

        Collections.sort(list, new Comparator<VoiceCallEventWrapper>() {
            @Override
            public int compare(VoiceCallEventWrapper lhs,
                               VoiceCallEventWrapper rhs) {
                return (int) (lhs.getTimestamp() - rhs.getTimestamp());
            }
        });
        return list;
    }

    /**
     * Classify a test call as weak 2G (if so)
     */
    boolean isWeak2G(EQVoiceKpi kpi) {
        // Unlike the 3G and 4G checks, the post-hangup sample only counts when the call itself
        // ended on 2G.
        Integer level = getThreshold("2G_RSSI_LEVEL");
        if (level == null) {
            return false;
        }
        return kpi.getTechnologyEnd().getTechnologyBearer().getGeneration() == EQNetworkGeneration.NORM_2G
                && (kpi.getRadioInfoEnd().getRssiDbm() <= level
                ||
                (kpi.getVoiceKpiPart().getFirstRadioAfterHangup() != null && kpi.getVoiceKpiPart().getFirstRadioAfterHangup().getRssiDbm() <= level));
    }

    /**
     * Returns the proto RSSI of the radio part, else its served signal, else 0
     * @param radioInfo the radio part
     */
    @VisibleForTesting
    int getPartRssi(@NonNull EQRadioKpiPart radioInfo) {
        // Falls back to 0 when neither proto value is set. A float served signal is truncated
        // toward zero, so -85.7 becomes -85.
        int rssi = 0;
        Integer protoRssi = radioInfo.getProtoRssiDbm();
        Float protoServedSignal = radioInfo.getProtoServedSignal();
        if (protoRssi != null) {
            rssi = protoRssi;
        } else if (protoServedSignal != null) {
            rssi = protoServedSignal.intValue();
        }
        return rssi;
    }

    /**
     * Two calculators have the same config when their rule type and thresholds match
     * @param other the calculator to compare with
     */
    public boolean equalsConfig(@NonNull SlmStatusCalculator other) {
        // The classifier is not compared, so calculators with different classifiers can still
        // match.
        return this.ruleType == other.ruleType && this.thresholds.equals(other.thresholds);
    }

}
