/*
 * Submits a survey tagged with a source system id; failures surface as technical or functional
 * checked exceptions.
 */
package com.v3d.equalcore.internal.api;

import com.v3d.equalcore.external.manager.survey.EQSurvey;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;

public interface SurveyApi extends Api {
    void submitSurvey(EQSurvey survey, String sourceSystemId) throws EQTechnicalException, EQFunctionalException;
}
