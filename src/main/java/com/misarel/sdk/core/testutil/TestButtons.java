/*
 * Defines the debug actions shown on the SDK test screen and registers a server-selection entry in
 * the shared debug menu. Building a TestButtons fills its list with standard buttons. These log
 * properties, clear and upload events, raise exceptions, generate an APM trace, select a server,
 * refresh tokens and test call state. The same step registers a call-state observer that toasts
 * each change. testApm builds a three-level span tree, ties the deepest span to a REST greeting
 * request, and ends the top span as a failure.
 */
package com.misarel.sdk.core.testutil;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.android.environmentUtil.CallState;
import com.misarel.mx.java.apm.ApmChildSpan;
import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.apm.ApmSpanType;
import com.misarel.mx.java.apm.ApmTag;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.mx.java.apm.Tag;
import com.misarel.mx.java.init.InvokeOnInit;
import com.misarel.sdk.androidlib.rest.RestExchange;
import com.misarel.sdk.androidlib.rest.SimpleCallback;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.api.debug.SdkDebugService;
import com.misarel.sdk.api.events.SessionType;
import com.misarel.sdk.api.util.ApmActivity;
import com.misarel.sdk.api.util.TestButton;
import com.misarel.sdk.core.events.SessionImpl;
import com.misarel.sdk.core.monitors.CallStateListener;
import com.misarel.sdk.core.monitors.PowerManagerActivities;
import com.misarel.sdk.core.server.OAuth;
import com.misarel.sdk.core.server.ServerGreeting;
import com.misarel.sdk.core.server.ServerSelectionFragment;
import com.misarel.sdk.javalib.data.DataObserver;
import com.misarel.sdk.javalib.exceptions.SdkRuntimeException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpMethod;

public class TestButtons {
    /**
     * Marked debugOnly for late initialisation; adds a Select Server action under the Ad Content
     * submenu, and the cast requires the menu's activity to be an AppCompatActivity.
     */
    @InvokeOnInit.Late(debugOnly = true)
    private static void debugUtil_onInit() {
        SdkDebugService sdkDebugService = MisarelSdk.get(SdkDebugService.class);
        sdkDebugService.getSharedActivityDebugSubMenuBuilder("Ad Content")
                .addAction("Select Server", activity -> onSelectServerButtonPressed((AppCompatActivity) activity));
    }

    /**
     * Exposed to Jackson as a property; addStandardButtons fills it, and its order is the display
     * order.
     */
    @JsonProperty
    List<TestButton> list = new ArrayList<>();

    public TestButtons() {
        addStandardButtons();
    }

    /**
     * Returns this so calls can be chained; calling it again appends a second set of buttons and
     * registers another observer.
     */
    public TestButtons addStandardButtons() {
        list.add(new TestButton("Log Properties") {
            @Override
            public void onPressed(ApmActivity activity) {
                MisarelSdk.conf().logProperties();
                Sdk.env().toast("Finished logging Properties", Toast.LENGTH_SHORT);
            }
        });
        list.add(new TestButton("Log Registered Event Types") {
            @Override
            public void onPressed(ApmActivity activity) {
                SessionType.logEventTypes();
                Sdk.env().toast("Finished logging Event Types", Toast.LENGTH_SHORT);
            }
        });
        list.add(new TestButton("Generate APM Events") {
            @Override
            public void onPressed(ApmActivity activity) {
                testApm();
                Sdk.env().toast("Finished generating APM Events", Toast.LENGTH_SHORT);
            }
        });
        list.add(new TestButton("Clear Event Cache") {
            @Override
            public void onPressed(ApmActivity activity) {
                // Passes the range 1 to Long.MAX_VALUE to clearUploadedRecords, the widest
                // positive range.
                SessionImpl.clearUploadedRecords(1L, Long.MAX_VALUE);
                Sdk.env().toast("Event Cache Cleared", Toast.LENGTH_SHORT);
            }
        });
        list.add(new TestButton("Upload All Events") {
            @Override
            public void onPressed(ApmActivity activity) {
                Sdk.events().uploadToServer();
                Sdk.env().toast("Initiated uploading", Toast.LENGTH_SHORT);
            }
        });
        list.add(new TestButton("Generate Runtime Exception") {
            @Override
                public void onPressed(ApmActivity activity) {
                // Throws out of the click handler; nothing here catches it.
                generateRuntimeException();;
            }
        });
        list.add(new TestButton("Generate Caught Exception") {
            @Override
            public void onPressed(ApmActivity activity) {
                try {
                    // Integer division by zero always throws ArithmeticException, which is
                    // recorded on the activity's top span with a cause tag instead of escaping.
                    int i = 10 / 0;
                } catch(Exception e) {
                    activity.getTopSpan().addError(e, new Tag("cause", "Test button pressed"));
                }
            }
        });
        list.add(new TestButton("Get List of Packages") {
            @Override
            public void onPressed(ApmActivity activity) {
                // Matches com.* packages, excluding Google, Android and MediaTek ones
                PowerManagerActivities.getSystemPackages("^(?!com\\.google\\.|.*android\\.|com\\.mediatek\\.)com\\..*$");
            }
        });
        list.add(new TestButton("Select Server") {
            @Override
            public void onPressed(ApmActivity activity) {
                onSelectServerButtonPressed(activity);
            }
        });
        list.add(new TestButton("Refresh Tokens") {
            @Override
            public void onPressed(ApmActivity activity) {
                // Queued as a background task through the private SDK API rather than run inside
                // the click handler.
                Sdk.priv().addBackgroundTask(new OAuth.TokenRefresher(true));
            }
        });
        // Not a button: registered each time the standard buttons are added, it toasts every
        // CALL_STATE change, such as the forced ringing state below.
        Sdk.conf().addObserver(SdkProperties.CALL_STATE, new DataObserver<CallState>() {
            @Override
            public void update(CallState callState) {
                Sdk.env().toast("Call State: "+callState, Toast.LENGTH_SHORT);
            }
        });
        list.add(new TestButton("Check Phone State Permission") {
            @Override
            public void onPressed(ApmActivity activity) {
                CallStateListener.get().requestPermission(activity);
                // Reports whatever getCallStatePermission returns right after the request is made.
                boolean permissionStatus = MisarelSdk.get().getCallStatePermission();
                Sdk.env().toast("Phone State Permission "+(permissionStatus ? "GRANTED" : "DENIED"), Toast.LENGTH_SHORT);
            }
        });
        list.add(new TestButton("Test Phone Ringing (10 sec after 5 sec)") {
            @Override
            public void onPressed(ApmActivity activity) {
                // A 5000 ms delay, then 10000 ms of RINGING, matching the label.
                Sdk.priv().overrideCallState(CallState.RINGING, 5000, 10000);
            }
        });
        return this;
    }

    private static void onSelectServerButtonPressed(AppCompatActivity activity) {
        // Needs the support fragment manager, which is why the parameter is an AppCompatActivity.
        new ServerSelectionFragment().show(activity.getSupportFragmentManager(), "Server Selection");
        ServerGreeting.showServer();
    }

    private void generateRuntimeException() {
        // The exception carries a plain Throwable as its cause, so reports show a two-level chain.
        Throwable cause = new Throwable("The Root");
        RuntimeException e = new SdkRuntimeException("Runtime Exception Test");
        e.initCause(cause);
        throw e;
    }

    void testApm() {
        // Opens a trace at LogLevel.ALL and starts the top transaction span; the child and
        // grandchild spans hang below it.
        ApmSpan topSpan = Sdk.events().openTrace(LogLevel.ALL).startTransaction(this, ApmSpanType.TESTSPAN, "APM Transaction Test");
        ApmChildSpan apmStep = topSpan.addSpan(ApmSpanType.ACTIVITY, "A Child Span");
        ApmChildSpan grandChild = apmStep.addSpan(ApmSpanType.REMOTE, "A Grandchild Span");
        // The grandchild span is attached to the request and closed in the callback with a success
        // or failure tag, so the response decides when it ends.
        new RestExchange<>(ServerGreeting.class)
                .addPath("/greeting")
                .setApmSpan(grandChild)
                .setHttpMethod(HttpMethod.GET)
                .setCallback(new SimpleCallback<RestExchange<?, ServerGreeting>>() {
                    @Override
                    public void invoke(RestExchange<?, ServerGreeting> exchange) {
                        if (exchange.isSuccessful()) {
                            ServerGreeting greeting = exchange.getResponseBody();
                            grandChild.close(
                                    ApmTag.success(),
                                    ApmTag.result("The server is: " + greeting.server)
                            );
                        } else {
                            grandChild.close(
                                    ApmTag.failure(),
                                    ApmTag.result("The error is: "+ exchange.getState().name())
                            );
                        }
                    }
                }).execute();
        // apmStep is logged and closed right after execute returns, separately from the
        // grandchild's close in the callback.
        apmStep.log_error(getClass().getSimpleName(), "Logging something for the APM Test");
        apmStep.close();
        try {
            // Always throws, so the success line never runs; the catch records the error and
            // closes the top span as a failure.
            int i = 10 / 0;
            topSpan.success("The transaction is closed");
        } catch (Exception e) {
                    topSpan.addError(e, "I tried to divide by zero");
                    topSpan.failure("I messed up the transaction");
        }
    }
}
