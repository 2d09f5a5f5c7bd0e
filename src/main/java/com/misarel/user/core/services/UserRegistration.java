/*
 * Drives one user registration through the states REGISTERING, WAITING_SMS for phone-number ids,
 * CONFIRMING and DOWNLOADING, and reports each one through clientRequest.onProgress. The
 * constructor starts the first engine call. On success, a phone-number user gets an
 * SmsConfirmationHandler, which waits for the SMS code, either received or typed and forwarded by
 * send; any other user is confirmed at once. ConfirmationResultHandler stores the user id in the
 * SDK configuration and then downloads the profile, which reaches the client as a UserProfileImpl.
 * The outer runningService holds the handle of the current step so terminate can cancel it;
 * terminate also disarms the SMS receiver, closes the APM span and stops observing the request.
 */
package com.misarel.user.core.services;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.misarel.mx.android.HandlerOps;
import com.misarel.mx.java.apm.ApmSpanType;
import com.misarel.mx.java.apm.ApmTag;
import com.misarel.mx.java.apm.ApmTopSpan;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceHandle;
import com.misarel.sdk.javalib.callbacks.ServiceResult;
import com.misarel.sdk.javalib.data.ObservableWrapper;
import com.misarel.user.api.UserProperties;
import com.misarel.user.api.UserRegistrationRequest;
import com.misarel.user.core.engine.RegistrationInfo;
import com.misarel.user.core.engine.ServerUserProfile;
import com.misarel.user.core.engine.UserEngine;

import org.apache.commons.lang3.RegExUtils;

/**
 * Registration management operation data.
 */
public class UserRegistration implements
    LifecycleObserver,
    ServiceHandle<String>
{
    private UserEngine engine;
    private UserRegistrationRequest clientRequest;
    private UserRegistrationRequest.State state;
    private ApmTopSpan apmSpan;
    private SmsReceiver smsReceiver;
    /**
     * Handle of the step in progress: the registration call, the SMS handler, the confirmation
     * call or the download. It is cleared when a step ends so that terminate does not cancel work
     * that has already finished.
     */
    private ServiceHandle<?> runningService;
    private boolean busy;
    
    /**
     * When the client's lifecycle is destroyed, the registration ends, and an open span is marked
     * failed with the CLIENT_LIFECYCLE_ENDED description.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onClientDestroy() {
        terminate(ServiceResult.CLIENT_LIFECYCLE_ENDED);
    }

    /**
     * Called by the engine callbacks on every completion path and by lifecycle destruction. Each
     * resource is cleared after release, so the SMS receiver and the running step are not released
     * twice by a later call.
     */
    @Override
    public void terminate(ServiceResult result) {
        clientRequest.removeObserver(this);
        if (smsReceiver != null) {
            smsReceiver.unarm();
            smsReceiver = null;
        }
        if (runningService != null) {
            runningService.terminate();
            runningService = null;
        }
        // A null or OK result marks the span as a success and any other result as a failure with
        // its description; a span already closed by a callback is left alone.
        if (apmSpan != null  &&  ! apmSpan.isClosed()) {
            if (result == null  ||  result == ServiceResult.OK)
                apmSpan.success();
            else
                apmSpan.failure(result.getDescription());
        }
        busy = false;
    }

    /**
     * Codes typed by the user reach the SMS handler only while that handler is the current step;
     * at any other time they are ignored.
     */
    @Override
    public void send(String code) {
        if (runningService instanceof SmsConfirmationHandler) ((SmsConfirmationHandler)runningService)
                .send(code);
    }

    /**
     * If the SDK is not registered, the failure is posted to the main thread and the constructor
     * returns with no fields set and no engine call made.
     */
    public UserRegistration(UserEngine engine, final UserRegistrationRequest clientRequest) {
        // the SDK must be registered first
        if (! Sdk.service().isRegistered()) {
            HandlerOps.invokeOnMainThread(() -> {
                if (clientRequest != null) clientRequest.onFailure(
                    new ServiceFailure(
                        ServiceResult.OPERATION_NOT_ALLOWED,
                        "Sdk must be registered first"
                    ));
            });
            return;
        }

        // terminate any running process
        if (busy) terminate();
        busy = true;
        this.engine = engine;
        this.clientRequest = clientRequest;
        clientRequest.addObserver(this);

        // request state
        String parentSpan =
            (clientRequest.getSpan() == null  ?  null  :  clientRequest.getSpan().getTraceParent());
        // The registration transaction is opened under the request's trace parent when the request
        // carries a span, and under a fresh trace otherwise.
        apmSpan = Sdk.events().openTrace(parentSpan)
            .startTransaction(this, ApmSpanType.REGISTRATION, "User Registration");
        clientRequest.onProgress(state = UserRegistrationRequest.State.REGISTERING);
        if (clientRequest.getUserId().isPhoneNumber()) { // for phone number, we must listen to the sms message
            // The receiver is armed before the first engine call, so it is already listening when
            // the registration request goes out.
            smsReceiver = SmsReceiver.get().arm(Sdk.env().getContext(), apmSpan);
        }

        // call the service
        runningService = engine.startRegistration(clientRequest, new ServiceCallback<RegistrationInfo>() {
            @Override
            public void onSuccess(RegistrationInfo registrationInfo) {
                if (clientRequest.getUserId().isPhoneNumber()) { // need last step with sms
                    runningService = new SmsConfirmationHandler(registrationInfo,
                        new ConfirmationResultHandler());
                } else {
                    // no sms: automatically go to the final step: confirmation
                    state = UserRegistrationRequest.State.CONFIRMING;
                    clientRequest.onProgress(state);
                    try {
                        // A failure to set the code goes to this callback's own onFailure, so it
                        // is recorded as an initial registration failure.
                        registrationInfo.setVerificationCode();
                    } catch (Exception e) {
                        onFailure(new ServiceFailure(ServiceResult.OPERATION_FAILED,
                            "Could not confirm registration: " + e.getMessage()));
                        return;
                    }
                    runningService = engine.confirmRegistration(registrationInfo,
                        new ConfirmationResultHandler(), apmSpan);
                }
            }

            @Override
            public void onFailure(ServiceFailure failure) {
                // The finished call is cleared and the span is marked failed with the current
                // state before terminate runs; the client is told last, after cleanup.
                runningService = null;
                apmSpan.addError(failure.getThrowable());
                apmSpan.failure("Initial Registration failed", ApmTag.state(state));
                UserRegistration.this.terminate();
                clientRequest.onFailure(failure);
            }
        }, apmSpan);
    }

    // extracts the verification code from the text of an sms message
    private String extractCode(String text) {
        // The whole text is tried first as one lowercase alphanumeric token, optionally in single
        // quotes; if that gives fewer than 6 characters, the token after the first colon and
        // before a period is taken. For example, "Code: 'ab12cd'. Thanks" fails the first pattern
        // and gives ab12cd from the second, while text that neither pattern matches gives an empty
        // string.
        String code = RegExUtils.replaceFirst(text, "^(('?([a-z0-9]+)'?)|([\\s\\S]*))$", "$3");
        return code.length() < 6? RegExUtils.replaceFirst(
            text, "(^.*?: ?'?([a-z0-9]+?)'?\\.[\\s\\S]*$)|([\\s\\S]*$)", "$2") : code;
    }

    /**
     * Handles the confirmation step for registration via sms message to phone number.
     */
    private class SmsConfirmationHandler implements ServiceHandle<String> {
        /**
         * With 2, one rejected code triggers a single retry: the first NO_AUTHORIZATION drops
         * attempts to 1 and re-arms the receiver, and a second rejection fails because 1 is not
         * greater than 1.
         */
        private int attempts = 2;
        /**
         * Shadows the outer field: the outer field holds this handler, and this one holds its
         * confirmation call, so the outer terminate cancels the call through this handler.
         */
        private ServiceHandle<?> runningService;
        SmsConfirmationHandler(RegistrationInfo registrationInfo, final ConfirmationResultHandler resultHandler) {
            state = UserRegistrationRequest.State.WAITING_SMS;
            clientRequest.onProgress(state);
            smsReceiver.retrieve(new ServiceCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    String code = extractCode(data);
                    state = UserRegistrationRequest.State.CONFIRMING;
                    clientRequest.onProgress(state, code);
                    try {
                        registrationInfo.setVerificationCode(code);
                        runningService = engine.confirmRegistration(registrationInfo,
                            new ConfirmationResultHandler() {
                                @Override public void onSuccess(RegistrationInfo registrationInfo) {
                                    // Clearing the receiver makes later manual codes in send
                                    // no-ops and keeps terminate from disarming it again.
                                    smsReceiver = null;
                                    resultHandler.onSuccess(registrationInfo);
                                }

                                @Override public void onFailure(ServiceFailure failure) {
                                    // Only an authorization rejection is retried, by re-arming the
                                    // receiver and calling retry; any other failure, or a
                                    // rejection with no attempts left, ends the registration.
                                    if (failure.getServiceResult() == ServiceResult.NO_AUTHORIZATION
                                        &&  attempts > 1)
                                    {
                                        --attempts;
                                        smsReceiver.arm(Sdk.env().getContext(), apmSpan).retry();
                                    } else {
                                        smsReceiver = null;
                                        resultHandler.onFailure(failure);
                                    }
                                }
                            }, apmSpan);
                    } catch (Exception e) {
                        smsReceiver = null;
                        resultHandler.onFailure(new ServiceFailure(ServiceResult.OPERATION_FAILED,
                            "Could not confirm registration: " + e.getMessage()));
                    }
                }

                @Override
                public void onFailure(ServiceFailure failure) {
                    smsReceiver = null;
                    resultHandler.onFailure(failure);
                }
            });
        }

        @Override
        public void terminate() {
            if (runningService != null) {
                runningService.terminate();
                runningService = null;
            }
        }

        @Override
        public void send(String data) {
            if (smsReceiver != null) smsReceiver.onManualReceive(data);
        }
    }

    /**
     * Processes the result of the registration confirmation step.
     */
    private class ConfirmationResultHandler extends ServiceCallback<RegistrationInfo> {
        /**
         * The user id is stored in the SDK configuration before the download starts, and a failed
         * download does not remove it.
         */
        @Override
        public void onSuccess(RegistrationInfo registrationInfo) {
            // register user in SDK
            Sdk.conf().setProperty(UserProperties.USER_ID, clientRequest.getUserId());

            // download user data
            state = UserRegistrationRequest.State.DOWNLOADING;
            clientRequest.onProgress(state);
            runningService = engine.downloadUser(new ServiceCallback<ObservableWrapper<ServerUserProfile>>() {
                @Override
                public void onSuccess(ObservableWrapper<ServerUserProfile> profileWrapper) {
                    // The span records the completed registration before terminate runs; the
                    // client then receives a profile that wraps the downloaded wrapper directly.
                    runningService = null;
                    apmSpan.success(
                        "Registration completed for userId " + clientRequest.getUserId()
                            .toString());
                    UserRegistration.this.terminate();
                    clientRequest.onSuccess(new UserProfileImpl(profileWrapper));
                }

                @Override
                public void onFailure(ServiceFailure failure) {
                    runningService = null;
                    apmSpan.addError(failure.getThrowable());
                    apmSpan.failure("User Profile Download failed", ApmTag.state(state));
                    UserRegistration.this.terminate();
                    clientRequest.onFailure(failure);
                }
            }, apmSpan);
        }

        @Override
        public void onFailure(ServiceFailure failure) {
            // Used both for the direct confirmation path and, through the SMS handler, after the
            // SMS retries are used up.
            apmSpan.addError(failure.getThrowable());
            apmSpan.failure("Registration Confirmation failed", ApmTag.state(state));
            UserRegistration.this.terminate();
            clientRequest.onFailure(failure);
        }
    }
}
