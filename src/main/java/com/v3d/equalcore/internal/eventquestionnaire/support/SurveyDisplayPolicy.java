package com.v3d.equalcore.internal.eventquestionnaire.support;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.eventquestionnaire.EventQuestionnaireUtils;
import com.v3d.equalcore.internal.services.event.questionnaire.followup.FollowUpEventQuestionnaireWrapper;

/**
 * Event questionnaires display policy. Only the number of questionnaires per day is
 * configurable.
 */
public class SurveyDisplayPolicy {

    /** Tag for logs. */
    private static final String TAG = "V3D-EQ-EVENT-QUEST";

    /**
     * Computes if one questionnaire can be shown today
     *
     * @param pMaxPerDay Maximum number of questionnaires per day, from policy. 0 for unlimited display.
     * @param pFollowupCounter Counter.
     * @return true if the questionnaire can be displayed, false otherwise
     */
    public boolean canBeShownToday(int pMaxPerDay, FollowUpEventQuestionnaireWrapper pFollowupCounter) {

        // Counts displays recorded since the start of today. With a maximum of 3 and 2 already
        // shown, one more is allowed. At 3 it is refused. A maximum of 0 always allows display.
        int count = pFollowupCounter.getSurveyDisplayPerDay(EventQuestionnaireUtils.getStartOfDayMillis());

        EQLog.v(TAG, "canBeShowSurveyToday(now " + count + ", max " + pMaxPerDay + ")");

        // 0 as the max value means unlimited display
        return pMaxPerDay == 0 || count < pMaxPerDay;
    }
}
