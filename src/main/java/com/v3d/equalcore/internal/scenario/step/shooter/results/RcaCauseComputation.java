/*
 * Recomputes the RCA causes of a shooter result from its raw KPI snapshots, but only when the
 * result's first cause is "1900". applyRcaRules is the entry point and delegates to withCauses,
 * which copies the result's value map and writes in the pair returned by computeRcaCause.
 * computeRcaCause walks the snapshots once to fill per-metric lists and reduces them to
 * differences, maxima and minima. It then tries an ordered chain of rules, and the first rule that
 * matches picks the first cause. The injected scenario settings supply the traffic direction and
 * the per-band thresholds; the class keeps no other state.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.results;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.LineType;
import com.v3d.equalcore.internal.scenario.shooter.ShooterScenarioConfig;
import com.v3d.equalcore.internal.scenario.kpi.postprocessing.KpiSnapshot;
import com.v3d.equalcore.internal.utils.ListStatsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Computes RCA causes locally from raw KPI snapshots when the first RCA cause of a result is "1900".
 */
public class RcaCauseComputation {
    /**
     * Read-only source of the incoming flag and of the 2.4 GHz and 5 GHz threshold values used by
     * the rule chain.
     */
    @NonNull
    private final ShooterScenarioConfig mSettings;

    public RcaCauseComputation(@NonNull ShooterScenarioConfig settings) {
        mSettings = settings;
    }

    /**
     * Replaces the RCA causes with locally computed ones. The second cause is only set when the current
     * one is missing or "0".
     *
     * @param currentResultValues Current result values
     * @param rawDatas All raw KpiSnapshot used for aggregations
     *
     * @return New {@link ShooterResultValues} object with updated RCA causes
     */
    @NonNull
    private ShooterResultValues withCauses(
            @NonNull ShooterResultValues currentResultValues, @NonNull List<KpiSnapshot> rawDatas) {

        // Works on a copy so the input result's map is left as it was and the caller gets a
        // separate object.
        Map<String, String> values = new HashMap<>(currentResultValues.getValues());
        Pair<String, String> causes = computeRcaCause(currentResultValues, rawDatas);

        // A null first cause means the computation stopped for missing data, so the "1900" entry
        // is dropped rather than kept.
        if(causes.first != null) {
            values.put("RCA_CAUSE_1", causes.first);
        } else {
            values.remove("RCA_CAUSE_1");
        }

        // An existing second cause wins unless it is absent or "0"; for example a stored "42"
        // stays even when a snapshot carries the mobile flag and "606" is computed.
        String rcaCause2 = currentResultValues.getString("RCA_CAUSE_2");
        if(causes.second != null && (rcaCause2 == null || rcaCause2.equals("0"))) {
            values.put("RCA_CAUSE_2", causes.second);
        }

        // The input's mapper is reused so the new values are read the same way.
        return new ShooterResultValues(values, currentResultValues.getMapper());
    }

    /**
     * Apply RCA rules on results whose first RCA cause is "1900".
     * @param currentResultValues Current shooter result
     * @param rawDatas All raw KpiSnapshot used for aggregations
     * @return {@link ShooterResultValues} value with updated RCA
     */
    @Nullable
    public ShooterResultValues applyRcaRules(@Nullable ShooterResultValues currentResultValues, @Nullable List<KpiSnapshot> rawDatas) {
        // Null input, null or empty snapshots, or a first cause other than "1900" all return the
        // given object itself, unchanged.
        ShooterResultValues newResult = currentResultValues;

        if(newResult != null && rawDatas != null && rawDatas.size() > 0) {
            String rcaCause1 = newResult.getString("RCA_CAUSE_1");
            if(rcaCause1 != null && rcaCause1.equalsIgnoreCase("1900")) {
                newResult = withCauses(newResult, rawDatas);
            }
        }

        return newResult;
    }

    /**
     * Compute the RCA causes from the current result values and the raw snapshots.
     *
     * @param currentValues Current shooter result values
     * @param rawDatas    All raw KpiSnapshot used for aggregations
     *
     * @return A pair with 2 string values in the following order:
     *         1. The first RCA cause (or null if some data is missing)
     *         2. The second RCA cause ("606" if a snapshot has the mobile flag, else null)
     */
    @NonNull
    @VisibleForTesting
    Pair<String, String> computeRcaCause(@NonNull ShooterResultValues currentValues, @NonNull List<KpiSnapshot> rawDatas) {
        // Each list gathers one snapshot getter's non-null values in snapshot order, so first and
        // last below mean the earliest and latest reported values.
        List<Long> rttAList = new ArrayList<>();
        List<Long> rttBList = new ArrayList<>();
        List<Long> winAList = new ArrayList<>();
        List<Long> winBList = new ArrayList<>();
        List<Long> phyRateAList = new ArrayList<>();
        List<Long> phyRateBList = new ArrayList<>();
        List<Long> rssiAList = new ArrayList<>();
        List<Long> rssiBList = new ArrayList<>();
        List<Long> deviceRssi1List = new ArrayList<>();
        List<Long> deviceRssi2List = new ArrayList<>();
        List<Long> devicePhyRate1List = new ArrayList<>();
        List<Long> devicePhyRate2List = new ArrayList<>();

        List<Long> cpePhyRate1List = new ArrayList<>();
        List<Long> cpePhyRate2List = new ArrayList<>();
        List<Long> ciRssi1List = new ArrayList<>();
        List<Long> ciRssi2List = new ArrayList<>();

        // lastFreq keeps the first non-null frequency seen, lineType the first value that is
        // neither null nor UNKNOWN, and mobileFlag becomes true if any snapshot sets it.
        Integer lastFreq = null;
        LineType lineType = null;
        boolean mobileFlag = false;

        for(KpiSnapshot row : rawDatas) {
            if(lastFreq == null) {
                lastFreq = row.getFrequency();
            }
            if(lineType == null || lineType == LineType.UNKNOWN) {
                lineType = row.getLineTypeValue();
            }
            mobileFlag |= row.isMobileFlag();

            Long valRttA = row.getRxBandwidth();
            Long valRttB = row.getTxBandwidth();
            Long valWinA = row.getRxLineSpeed();
            Long valWinB = row.getTxLineSpeed();
            // The two bandwidth readings, and below them the two line-speed readings, are only
            // kept as a pair, so each A list stays the same length as its B list.
            if(valRttA != null && valRttB != null) {
                rttAList.add(valRttA);
                rttBList.add(valRttB);
            }
            if(valWinA != null && valWinB != null) {
                winAList.add(valWinA);
                winBList.add(valWinB);
            }

            // Error, discard, CRC and HEC counters are each kept on their own, so a row missing
            // one value still contributes its others.
            Long valLineRateA = row.getRxPacketsErrors();
            if(valLineRateA != null) {
                phyRateAList.add(valLineRateA);
            }
            Long valLineRateB = row.getTxPacketsErrors();
            if(valLineRateB != null) {
                phyRateBList.add(valLineRateB);
            }
            Long valRssiA = row.getRxPacketsDiscards();
            if(valRssiA != null) {
                rssiAList.add(valRssiA);
            }
            Long valRssiB = row.getTxPacketsDiscards();
            if(valRssiB != null) {
                rssiBList.add(valRssiB);
            }

            Long valDeviceRssiA = row.getLocalCrc();
            if(valDeviceRssiA != null) {
                deviceRssi1List.add(valDeviceRssiA);
            }
            Long valDeviceRssiB = row.getRemoteCrc();
            if(valDeviceRssiB != null) {
                deviceRssi2List.add(valDeviceRssiB);
            }

            Long valDevicePhyRateA = row.getLocalHec();
            if(valDevicePhyRateA != null) {
                devicePhyRate1List.add(valDevicePhyRateA);
            }
            Long valDevicePhyRateB = row.getRemoteHec();
            if(valDevicePhyRateB != null) {
                devicePhyRate2List.add(valDevicePhyRateB);
            }

            // The RSSI integers are widened to Long so the same min helper can be used on them.
            Integer ciRssiA = row.getWifiRssi();
            if(ciRssiA != null) {
                ciRssi1List.add(Long.valueOf(ciRssiA));
            }
            Integer ciRssiB = row.getAgentRssi();
            if(ciRssiB != null) {
                ciRssi2List.add(Long.valueOf(ciRssiB));
            }
            // Only snapshots whose timestamp value is at least 2000 feed the two rate lists, so
            // earlier rows never affect their minima.
            if(row.getTimestampValue() >= 2000) {
                Integer cpePhyRateB = row.getAgentRate();
                if(cpePhyRateB != null) {
                    cpePhyRate2List.add(Long.valueOf(cpePhyRateB));
                }
                Integer cpePhyRateA = row.getWifiSpeed();
                if(cpePhyRateA != null) {
                    cpePhyRate1List.add(Long.valueOf(cpePhyRateA));
                }
            }
        }

        // Differences between the last and the first value of each list
        Long phyRateAFirst = ListStatsUtils.first(phyRateAList);
        Long phyRateALast = ListStatsUtils.last(phyRateAList);
        // A counter that grew during the test gives a positive difference, for example first 120
        // and last 135 give 15; the difference is null if either end is null.
        Long phyRateADiff = phyRateALast != null && phyRateAFirst != null ? phyRateALast - phyRateAFirst : null;

        Long phyRateBFirst = ListStatsUtils.first(phyRateBList);
        Long phyRateBLast = ListStatsUtils.last(phyRateBList);
        Long phyRateBDiff = phyRateBLast != null && phyRateBFirst != null ? phyRateBLast - phyRateBFirst : null;

        Long rssiAFirst = ListStatsUtils.first(rssiAList);
        Long rssiALast = ListStatsUtils.last(rssiAList);
        Long rssiADiff = rssiALast != null && rssiAFirst != null ? rssiALast - rssiAFirst : null;

        Long rssiBFirst = ListStatsUtils.first(rssiBList);
        Long rssiBLast = ListStatsUtils.last(rssiBList);
        Long rssiBDiff = rssiBLast != null && rssiBFirst != null ? rssiBLast - rssiBFirst : null;

        Long deviceRssi1First = ListStatsUtils.first(deviceRssi1List);
        Long deviceRssi1Last = ListStatsUtils.last(deviceRssi1List);
        Long deviceRssi1Diff = deviceRssi1Last != null && deviceRssi1First != null ? deviceRssi1Last - deviceRssi1First : null;

        Long deviceRssi2First = ListStatsUtils.first(deviceRssi2List);
        Long deviceRssi2Last = ListStatsUtils.last(deviceRssi2List);
        Long deviceRssi2Diff = deviceRssi2Last != null && deviceRssi2First != null ? deviceRssi2Last - deviceRssi2First : null;

        Long devicePhyRate1First = ListStatsUtils.first(devicePhyRate1List);
        Long devicePhyRate1Last = ListStatsUtils.last(devicePhyRate1List);
        Long devicePhyRate1Diff = devicePhyRate1Last != null && devicePhyRate1First != null ? devicePhyRate1Last - devicePhyRate1First : null;

        Long devicePhyRate2First = ListStatsUtils.first(devicePhyRate2List);
        Long devicePhyRate2Last = ListStatsUtils.last(devicePhyRate2List);
        Long devicePhyRate2Diff = devicePhyRate2Last != null && devicePhyRate2First != null ? devicePhyRate2Last - devicePhyRate2First : null;

        // Maxima of the bandwidth and line-speed lists; the line-speed maxima also serve as
        // thresholds on non-fiber lines.
        Long rttAMax = ListStatsUtils.max(rttAList);
        Long rttBMax = ListStatsUtils.max(rttBList);
        Long winAMax = ListStatsUtils.max(winAList);
        Long winBMax = ListStatsUtils.max(winBList);

        // Minima of the rate and RSSI lists, compared against the band thresholds in the buffer
        // and RTT rules.
        Long cpePhyRate1Min = ListStatsUtils.min(cpePhyRate1List);
        Long cpePhyRate2Min = ListStatsUtils.min(cpePhyRate2List);
        Long ciRssi1Min = ListStatsUtils.min(ciRssi1List);
        Long ciRssi2Min = ListStatsUtils.min(ciRssi2List);

        // These four values come from the result being recomputed; if any is missing, the rule
        // chain is not run.
        Double throughputValue = currentValues.getDouble("PERCENTILE90_THROUGHPUT_KBPS");
        Double stallPercent = currentValues.getDouble("RCA_STALL_PERCENT");
        Double rwinPercent = currentValues.getDouble("RCA_RWIN_PERCENT");
        Double cwndPercent = currentValues.getDouble("RCA_CWND_PERCENT");

        boolean incoming = mSettings.isIncoming();
        // On FTTH or FTTLA lines the thresholds are fixed at 500000000 and 250000000; on any other
        // line type, including UNKNOWN or null, they are the measured winAMax and winBMax.
        Long androidPhyRate1Threshold = selectByLineType(lineType, winAMax, 500000000L);
        Long androidPhyRate2Threshold = selectByLineType(lineType, winBMax, 250000000L);

        // Every one of these flags must be true before any rule is tried, and each pair needs both
        // its A and B values.
        boolean currentValuesComplete = stallPercent != null && rwinPercent != null && cwndPercent != null
                && throughputValue != null;
        boolean phyRateDiffComputable = phyRateADiff != null && phyRateBDiff != null;
        boolean rssiDiffComputable = rssiADiff != null && rssiBDiff != null;
        boolean deviceRssiDiffComputable = deviceRssi1Diff != null && deviceRssi2Diff != null;
        boolean devicePhyRateDiffComputable = devicePhyRate1Diff != null && devicePhyRate2Diff != null;
        boolean rttMaxComputable = rttAMax != null && rttBMax != null;
        boolean winMaxComputable = winAMax != null && winBMax != null;
        boolean cpePhyRateComputable = cpePhyRate1Min != null && cpePhyRate2Min != null;
        boolean ciRssiComputable = ciRssi1Min != null && ciRssi2Min != null;
        // The second cause does not depend on the rule chain and is returned on every path, even
        // when data is missing.
        String rcaCause2 = (mobileFlag) ? "606" : null;

        // Missing data returns a null first cause, which withCauses turns into removing
        // RCA_CAUSE_1.
        if(!currentValuesComplete || !phyRateDiffComputable || !rssiDiffComputable || !deviceRssiDiffComputable
                || !devicePhyRateDiffComputable || !rttMaxComputable || !winMaxComputable || !cpePhyRateComputable
                || !ciRssiComputable) {
            EQLog.v("MScoreRCAComputation", "Won't compute RCA because it's missing a data (" + currentValuesComplete +
                    ", " + phyRateDiffComputable + ", " + rssiDiffComputable +
                    ", " + deviceRssiDiffComputable + ", " + devicePhyRateDiffComputable + ", " + rttMaxComputable +
                    ", " + winMaxComputable + ", " + cpePhyRateComputable + ", " + ciRssiComputable + ")");
            return new Pair<>(null, rcaCause2);
        } else if(isAtLeast(rwinPercent, 50.0)) {
                return new Pair<>("100", rcaCause2);
        } else if(meetsThroughputTargets(rttAMax, rttBMax, androidPhyRate1Threshold, androidPhyRate2Threshold, phyRateADiff, phyRateBDiff, rssiADiff, rssiBDiff, deviceRssi1Diff, deviceRssi2Diff, devicePhyRate1Diff, devicePhyRate2Diff)) {
                return new Pair<>("601", rcaCause2);
        } else if(lastFreq != null && isBufferLimited(cpePhyRate1Min, cpePhyRate2Min, selectBandValueA(lastFreq), ciRssi1Min, ciRssi2Min, selectBandValueB(lastFreq), incoming, throughputValue)) {
            return new Pair<>("602", rcaCause2);
        } else if(lastFreq != null && isRttBound(cpePhyRate1Min, cpePhyRate2Min, selectBandValueA(lastFreq), ciRssi1Min, ciRssi2Min, selectBandValueB(lastFreq), incoming, throughputValue)) {
            return new Pair<>("603", rcaCause2);
        } else if(isGreaterThan(stallPercent, 10.0)) {
            return new Pair<>("604", rcaCause2);
        } else if(isAbove(cwndPercent, 80.0)) {
            return new Pair<>("500", rcaCause2);
        } else {
            return new Pair<>("605", rcaCause2);
        }
    }

    /**
     * Returns defaultL for FTTH and FTTLA and the measured value for every other type, so the
     * result is null only when the measured value is null on a non-fiber line.
     */
    @Nullable
    private Long selectByLineType(@Nullable LineType lineType, @Nullable Long androidPhyRateAvg, long defaultL) {
        Long androidPhyRateThreshold = androidPhyRateAvg;
        // Fiber lines use the fixed value instead of the measured one
        if(lineType != null) {
            switch(lineType) {
                case FTTH:
                case FTTLA:
                    androidPhyRateThreshold = defaultL;
                    break;
            }
        }
        return androidPhyRateThreshold;
    }

    /**
     * True if any one condition holds: either of the first two arguments reaches 85% of its
     * threshold (skipped when either side is null), or any of the last eight is above zero.
     * Example: first argument 90 with threshold 100 gives 90 >= 85, so true. Arguments are matched
     * by position, so the caller's order decides what is compared.
     */
    @VisibleForTesting
    boolean meetsThroughputTargets(@Nullable Long rssi1avgdiff2, @Nullable Long rssi2avgdiff2, @Nullable Long androidPhyRate1Threshold, @Nullable Long androidPhyRate2Threshold, @Nullable Long phyRate1avgdiff, @Nullable Long phyRate2avgdiff, @Nullable Long rssi3avgdiff, @Nullable Long rssi4avgdiff, @Nullable Long rtt1avgdiff, @Nullable Long rtt2avgdiff, @Nullable Long rssi7Average, @Nullable Long rssi8Average) {
        return (rssi1avgdiff2 != null && androidPhyRate1Threshold != null && rssi1avgdiff2 >= (androidPhyRate1Threshold * .85))
                || (rssi2avgdiff2 != null && androidPhyRate2Threshold != null && rssi2avgdiff2 >= (androidPhyRate2Threshold * .85))
                || isPositive(phyRate1avgdiff)
                || isPositive(phyRate2avgdiff)
                || isPositive(rssi3avgdiff)
                || isPositive(rssi4avgdiff)
                || isPositive(rtt1avgdiff)
                || isPositive(rtt2avgdiff)
                || isPositive(rssi7Average)
                || isPositive(rssi8Average);
    }

    /**
     * Strict comparison; null is never greater.
     */
    @VisibleForTesting
    boolean isGreaterThan(@Nullable Double stallPercent, double minimum) {
        return stallPercent != null && (stallPercent > minimum);
    }

    /**
     * True when at least one CI value is above ciRssiThreadhold and the CPE side qualifies. The
     * CPE side qualifies if either CPE value is at or below cpeRssiThreadhold, or if the value for
     * the current direction (first when incoming, second otherwise) times 1000 is at most twice
     * the throughput. Example: incoming, first CPE 50, throughput 30000.0 gives 50000 <= 60000, so
     * true.
     */
    @VisibleForTesting
    boolean isRttBound(@Nullable Long cpeRssi1Average, @Nullable Long cpeRssi2Average, long cpeRssiThreadhold, @Nullable Long ciRssi1Average, @Nullable Long ciRssi2Average, long ciRssiThreadhold, boolean incoming, @Nullable Double throughputValue) {
        return (
                // CI RSSI above its threshold
                ((ciRssi1Average != null && ciRssi1Average > ciRssiThreadhold) || (ciRssi2Average != null && ciRssi2Average > ciRssiThreadhold))
        ) && (
                // CPE value at or below its threshold, or scaled value at most twice the throughput
                ((cpeRssi1Average != null && cpeRssi1Average <= cpeRssiThreadhold)
                        || (cpeRssi2Average != null && cpeRssi2Average <= cpeRssiThreadhold)
                        || (incoming && cpeRssi1Average != null && throughputValue != null && scaleByThousand(cpeRssi1Average) <= (throughputValue * 2))
                        || (!incoming && cpeRssi2Average != null && throughputValue != null && scaleByThousand(cpeRssi2Average) <= (throughputValue * 2)))
        );
    }

    /**
     * Mirrors isRttBound with the CI test inverted; because one CI value can be above the
     * threshold and the other at or below it, both methods can be true at once, and the caller's
     * order then picks "602".
     */
    @VisibleForTesting
    boolean isBufferLimited(@Nullable Long cpeRssi1Average, @Nullable Long cpeRssi2Average, long cpeRssiThreadhold, @Nullable Long ciRssi1Average, @Nullable Long ciRssi2Average, long ciRssiThreadhold, boolean incoming, @Nullable Double throughputValue) {
        return (
                // CI RSSI at or below its threshold
                ((ciRssi1Average != null && ciRssi1Average <= ciRssiThreadhold) || (ciRssi2Average != null && ciRssi2Average <= ciRssiThreadhold))
        ) && (
                // CPE value at or below its threshold, or scaled value at most twice the throughput
                ((cpeRssi1Average != null && cpeRssi1Average <= cpeRssiThreadhold)
                        || (cpeRssi2Average != null && cpeRssi2Average <= cpeRssiThreadhold)
                        || (incoming && cpeRssi1Average != null && throughputValue != null && scaleByThousand(cpeRssi1Average) <= (throughputValue * 2))
                        || (!incoming && cpeRssi2Average != null && throughputValue != null && scaleByThousand(cpeRssi2Average) <= (throughputValue * 2))));
    }

    /**
     * Frequencies at or above 5180 take the 5 GHz CPE threshold and lower ones the 2.4 GHz one;
     * for example 2437 gives the 2.4 GHz value.
     */
    private long selectBandValueA(@NonNull Integer lastFreq) {
        return (lastFreq >= 5180) ? mSettings.getCpePhyRate5GhzThreshold() : mSettings.getCpePhyRate24GhzThreshold();
    }

    /**
     * Uses the same band split as selectBandValueA, here for the CI RSSI threshold.
     */
    private long selectBandValueB(@NonNull Integer lastFreq) {
        return (lastFreq >= 5180) ? mSettings.getCiRssi5GhzThreshold() : mSettings.getCiRssi24GhzThreshold();
    }

    /**
     * Multiplies by 1000 so a CPE value can be compared with the throughput figure; for example 54
     * becomes 54000.
     */
    private long scaleByThousand(long throughputValue) {
        return 1000L * throughputValue;
    }

    /**
     * Inclusive test; null always gives false.
     */
    @VisibleForTesting
    boolean isAtLeast(@Nullable Double rwinPercent, double atLeast) {
        return rwinPercent != null && (rwinPercent >= atLeast);
    }

    /**
     * Strict test like isGreaterThan; null gives false.
     */
    @VisibleForTesting
    boolean isAbove(@Nullable Double cwndPercent, double minimum) {
        return cwndPercent != null && (cwndPercent > minimum);
    }

    /**
     * Zero, negatives and null all give false, so a counter that did not grow never triggers a
     * rule.
     */
    @VisibleForTesting
    boolean isPositive(@Nullable Long avgDiff) {
        return avgDiff != null && (avgDiff > 0);
    }
}
