/*
 * Accepts a completed survey from another process and submits it to the SurveyApi registered in
 * EQKernelApi. The stub's single method passes null as submitSurvey's second argument. Either
 * checked exception the manager throws is rethrown through ExceptionFactory carrying only its
 * message, so the client sees a failure without the original exception type.
 */
package com.v3d.equalcore.inpc.server.binder;

import android.os.RemoteException;

import com.v3d.equalcore.external.manager.survey.EQSurvey;
import com.v3d.equalcore.inpc.server.BaseProxy;
import com.v3d.equalcore.inpc.server.ExceptionFactory;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.api.SurveyApi;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.aidl.survey.ISurveyManager;

public class SurveyBinder extends BaseProxy {

    public SurveyBinder() {
        delegate = new ISurveyManager.Stub() {

            @Override
            public void send(EQSurvey survey) throws RemoteException {
                try {
                    getSurveyManager().submitSurvey(survey, null);
                } catch (EQTechnicalException ex) {
                    throw ExceptionFactory.create(ex.getMessage());
                } catch (EQFunctionalException ex) {
                    throw ExceptionFactory.create(ex.getMessage());
                }
            }
        };
    }

    @Override
    protected Object createDelegate() {
        return delegate;
    }

    private SurveyApi getSurveyManager() {
        return (SurveyApi) EQKernelApi.getManager("survey_manager");
    }

}
