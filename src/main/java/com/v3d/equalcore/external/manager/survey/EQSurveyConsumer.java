/*
 * A service that receives surveys, identified by a provider id. onReceiveSurvey hands it the
 * survey, its ORM record and an int identifier.
 */
package com.v3d.equalcore.external.manager.survey;

import com.v3d.equalcore.internal.survey.service.EQSurveyImpl;
import com.v3d.equalcore.internal.survey.service.EQSurveyORM;

/**
 * A service whose surveys the user answers.
 */
public interface EQSurveyConsumer {

    String getProviderIdentifier();

    /**
     * @return the permissions the service needs to answer its surveys, none by default
     */
    default String[] getRequiredPermissions2() {
        // Returns an empty array rather than null, so a loop over it simply does nothing.
        return new String[0];
    }

    void onReceiveSurvey(EQSurveyImpl survey, EQSurveyORM surveyOrm, int identifier);
}
