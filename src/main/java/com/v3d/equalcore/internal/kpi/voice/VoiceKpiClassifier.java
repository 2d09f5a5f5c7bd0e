package com.v3d.equalcore.internal.kpi.voice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.base.EQVoiceKpi;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.kpi.part.EQVoiceKpiPart;

/**
 * Sorts voice KPIs into the numeric statuses 1, 2 and 3.
 */
public class VoiceKpiClassifier {

    /**
     * <p>Classifies an outgoing call that started under coverage and never connected as a failed attempt</p>
     * <p>The session time limit is skipped when maxSessionTime is null</p>
     * @param kpi              {@link EQVoiceKpi}
     * @param maxSessionTime   upper limit for the session time, or null
     * @return  2 for a failed call attempt, 1 otherwise
     */
    int classifyShortCall(@NonNull EQVoiceKpi kpi, @Nullable Integer maxSessionTime) {
        // All four conditions must hold, and the start radio must not be flagged under coverage.
        // The limit is inclusive: a limit of 30 with a session time of 30 still gives 2.
        if (kpi.getVoiceKpiPart().getDirection().intValue() == EQDirection.OUTGOING.getKey()
                && !kpi.getRadioInfoStart().isUnderCoverage()
                && kpi.getVoiceKpiPart().getConnectedTimeAgg().longValue() == 0
                && (maxSessionTime == null || kpi.getSessionTime() <= maxSessionTime)) {
            return 2;
        }
        return 1;
    }

    /**
     * @param kpi              {@link EQVoiceKpi}
     * @return  1 for a coverage issue, 3 when useCaf is false, otherwise the result of the CAF limit check
     */
    int classifyByCoverage(@NonNull EQVoiceKpi kpi, @Nullable SlmStatusCalculator calculator, boolean useCaf) {
        //Classification of potential coverage issue
        if (kpi.getRadioInfoEnd().isUnderCoverage() && !hasCoverageAfterHangup(kpi.getVoiceKpiPart())) {
            // The coverage issue is checked before CAF. It needs the end radio under coverage and
            // no later reading that is out of coverage.
            return 1;
        }
        // With CAF off, the result is 3 without consulting the calculator.
        if (!useCaf) {
            return 3;
        }

        //Classification of failed call attempts
        return classifyWithCafLimit(kpi, calculator);
    }

    /**
     * A null part or a missing first radio after hangup both count as having no coverage after
     * hangup.
     */
    private boolean hasCoverageAfterHangup(@Nullable EQVoiceKpiPart voiceKpiPart) {
        return voiceKpiPart != null && voiceKpiPart.getFirstRadioAfterHangup() != null && !voiceKpiPart.getFirstRadioAfterHangup().isUnderCoverage();
    }

    /**
     * Returns 2 only for an outgoing call with a calculator, zero connected time and a threshold
     * at least as large as the session time. Every other path returns 3.
     */
    int classifyWithCafLimit(@NonNull EQVoiceKpi kpi, SlmStatusCalculator calculator) {
        if (kpi.getVoiceKpiPart().getDirection().intValue() == EQDirection.OUTGOING.getKey() && calculator != null) {
            EQLog.i("V3D-EQ-VOICE-SLM", "CAF_MAX_QUALIFY_TIME = " + calculator.getThreshold("CAF_MAX_QUALIFY_TIME"));
            Integer cafMaxQualifyTime = calculator.getThreshold("CAF_MAX_QUALIFY_TIME");
            if (kpi.getVoiceKpiPart().getConnectedTimeAgg().longValue() == 0) {
                // A null threshold leaves the call at 3.
                if (cafMaxQualifyTime != null && kpi.getSessionTime() <= cafMaxQualifyTime) {
                    return 2;
                }
            }
        }
        return 3;
    }
}
