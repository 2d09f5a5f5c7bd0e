/*
 * Hands surveys to a SurveyEndpoint and reports whether that endpoint can be used; the survey
 * object goes over unchanged.
 */
package com.v3d.equalcore.inpc.client.manager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.connection.ConnectableManager;
import com.v3d.equalcore.inpc.client.endpoint.SurveyEndpoint;
import com.v3d.equalcore.external.manager.EQManagerInterface;
import com.v3d.equalcore.external.manager.survey.EQSurvey;

/**
 * Client manager of the surveys, available while its endpoint is bound.
 */
public class SurveyManagerProxy implements EQManagerInterface, ConnectableManager {

    /**
     * Fixed at construction; both methods call it without first checking availability.
     */
    @NonNull
    private final SurveyEndpoint endpoint;

    public SurveyManagerProxy(@NonNull SurveyEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    /** Hands a survey that the application received, answered or not, back to the SDK. */
    public void send(EQSurvey survey) {
        // Nothing is returned, so the caller gets no sign here of whether the hand-off succeeded.
        endpoint.send(survey);
    }

    @Override
    public boolean isAvailable() {
        return endpoint.isAvailable();
    }
}
