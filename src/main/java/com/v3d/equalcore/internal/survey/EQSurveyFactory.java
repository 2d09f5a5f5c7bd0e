/*
 * Holds the action and extra names that tie the survey broadcasts together, and rebuilds a survey
 * from a received intent that carries its extra under EXTRA_SURVEY.
 */
package com.v3d.equalcore.internal.survey;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.survey.service.EQSurveyImpl;

/**
 * Names of the survey broadcasts: a new survey sent to the application, and an answered survey
 * sent back to the kernel, each carrying the survey as a parcelable extra.
 */
public final class EQSurveyFactory {

    public static final String ACTION_NEW_SURVEY = "com.v3d.equalone.ACTION_NEW_SURVEY";
    public static final String EXTRA_SURVEY = "com.v3d.eqcore.equalone.EXTRA_SURVEY";
    private static final String ACTION_SURVEY_SLM = "com.v3d.equalone.ACTION_SURVEY_SLM";

    private EQSurveyFactory() {
    }

    public static String getSurveySlmBroadcastName() {
        return ACTION_SURVEY_SLM;
    }

    @Nullable
    public static EQSurveyInfo getSurveyInfoFromIntent(Intent intent) {
        // The extras class loader must be set before reading, so that Android can find
        // EQSurveyImpl's creator when it unparcels the extra.
        intent.setExtrasClassLoader(EQSurveyImpl.class.getClassLoader());
        EQSurveyImpl survey = intent.getParcelableExtra(EXTRA_SURVEY);
        // An intent without the extra gives null rather than an empty survey info.
        return survey != null ? new EQSurveyInfo(survey) : null;
    }
}
