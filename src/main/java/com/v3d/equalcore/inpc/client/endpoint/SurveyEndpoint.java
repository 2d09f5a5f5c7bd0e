/*
 * Sends surveys to a remote survey manager reached through an AIDL binder. receiveBinder turns the
 * binder from the parent connector into an ISurveyManager proxy, and send runs the call through
 * the inherited callRemoteMethod under the SURVEY_MANAGER key that getServiceAction also returns.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;
import android.os.IBinder;

import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.external.manager.survey.EQSurvey;
import com.v3d.equalcore.service.connector.BoundServiceConnector;

import java.util.concurrent.Callable;

public class SurveyEndpoint extends BoundServiceConnector {

    private com.v3d.equalcore.aidl.survey.ISurveyManager surveyService;

    public SurveyEndpoint(Context context, SessionFactory sessionFactory, ClientRegistry clientRegistry) {
        super(context, sessionFactory, clientRegistry);
    }

    @Override
    protected void onServiceDisconnected() {
        //nothing
    }

    @Override
    public void receiveBinder(IBinder binder) {
        // surveyService is set only here, so send's callable uses whatever proxy the last binder
        // produced.
        surveyService = com.v3d.equalcore.aidl.survey.ISurveyManager.Stub.asInterface(binder);
    }

    public void send(final EQSurvey survey) {
        callRemoteMethod("SURVEY_MANAGER", "SEND", new Callable() {
            @Override
            public Object call() throws Exception {
                surveyService.send(survey);
                // send has no result, so the callable returns null.
                return null;
            }
        });
    }

    @Override
    public String getServiceAction() {
        return "SURVEY_MANAGER";
    }
}
