/*
 * Debug tooling for remote config. Its static initializer declares a test Long property
 * "Dummynumber" with default 1335, logs every change of its final value, and registers it as A/B
 * slot 3 with baseline 1338, variant A 1336 and no variant B. Because newLongProperty throws once
 * the integrator's ExtraLate onInit has started, this class must be loaded before then. In debug
 * builds, a Late init step adds menu actions that fetch, activate, or fetch and activate the
 * config, show the dummy value, list every key with its value, and log the installation auth
 * token.
 */
package com.misarel.sdk.core.unsorted;

import android.widget.Toast;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.misarel.mx.android.ContextOps;
import com.misarel.mx.java.ExceptionOps;
import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.LogPolicy;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.init.InvokeOnInit;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.debug.SdkDebugService;

public final class FirebaseRemoteConfigIntegrator_DebugUtil {
    private static final Logger _Log = Logger
            .newDefaultInstance()
            .setPolicy(LogPolicy.ALLOW_ALL)
            .setTag("DebugUtil_FirebaseRemoteConfigIntegrator");
    //----------------------------------------------------------------------------------------------

    public static final String DEBUG_SUB_MENU_PATH = "Application/Firebase Remote Config";

    /**
     * Created during class loading, which puts its default 1335 into the pending defaults before
     * onInit installs them.
     */
    private static final IFirebaseRemoteConfigProperty<Long> remoteConfig_dummyNumberTest = FirebaseRemoteConfigIntegrator.newLongProperty("Dummynumber", 1335L);

    static {
        // Fires when the final value changes, such as from the 1335 default to a remote 1338.
        remoteConfig_dummyNumberTest
                .getOnFinalValueChangedEvent()
                .addCallback(newValue -> {
                    _Log.d("New dummy remote config number: " + newValue);
                });

        // The returned definition is discarded; what matters is the registration in slot 3, the
        // last letter of the four-letter state string.
        new FirebaseABTestDefinition.Builder<Long>()
                .setIndex(3)
                .setAssociatedConfigProperty(remoteConfig_dummyNumberTest)
                .setBaselineValue(1338L)
                .setVariantValueA(1336L)
                .build();
    }

    /**
     * Registered only for debug builds, as the annotation's debugOnly flag requests.
     */
    @InvokeOnInit.Late(debugOnly = true)
    private static void debugUtil_onInit() {
        MisarelSdk.get(SdkDebugService.class)
                .getSharedActivityDebugSubMenuBuilder(FirebaseRemoteConfigIntegrator_DebugUtil.DEBUG_SUB_MENU_PATH)

                .addAction("Fetch", activity -> {
                    _Log.d("Initiating fetch.");
                    // fetch only downloads values; they take effect after Activate, which is why
                    // the menu offers both actions separately.
                    FirebaseRemoteConfig.getInstance()
                            .fetch()
                            .addOnSuccessListener(unused -> _Log.d("Fetch successful."))
                            .addOnFailureListener(exception -> _Log.w("Fetch failed. Cause exception: \n" + ExceptionOps.stackTraceToString(exception)))
                            .addOnCanceledListener(() -> _Log.w("Fetch canceled."));
                })

                .addAction("Activate", activity -> {
                    _Log.d("Initiating activation.");
                    // Activation publishes the last fetched values, and success is logged whether
                    // or not anything changed.
                    FirebaseRemoteConfig.getInstance()
                            .activate()
                            .addOnSuccessListener(activated -> _Log.d("Activation successful."))
                            .addOnFailureListener(exception -> _Log.w("Activation failed. Cause exception: \n" + ExceptionOps.stackTraceToString(exception)))
                            .addOnCanceledListener(() -> _Log.w("Activation canceled."));
                })

                .addAction("Fetch + Activate", activity -> {
                    _Log.d("Initiating fetch + activation.");
                    // Runs both steps in one call, the same call onInit makes at startup.
                    FirebaseRemoteConfig.getInstance()
                            .fetchAndActivate()
                            .addOnSuccessListener(activated -> _Log.d("Fetch + activation successful."))
                            .addOnFailureListener(exception -> _Log.w("Fetch + activation failed. Cause exception: \n" + ExceptionOps.stackTraceToString(exception)))
                            .addOnCanceledListener(() -> _Log.w("Fetch + activation canceled."));
                })

                .addAction("Log Dummy Number Value", activity -> {
                    // Shows the final value, which stays at the 1335 default until a remote value
                    // arrives.
                    String msg = "Current dummy remote config value: " + remoteConfig_dummyNumberTest.getFinalValue();
                    _Log.d(msg);
                    ContextOps.showToastSafe(activity, msg, Toast.LENGTH_SHORT);
                })

                .addAction("Log All Key + Value Pairs", activity -> {
                    // Lists every key Firebase reports and renders each value through the
                    // integrator's per-key debug function.
                    _Log.d
                            (
                                    "--- Log All Key + Value Pairs ---" + "\n" +
                                            IterableOps
                                                    .toMultiLineString
                                                            (
                                                                    FirebaseRemoteConfig.getInstance().getAll().entrySet(),
                                                                    entry -> "\"" + entry.getKey() + "\": \"" + FirebaseRemoteConfigIntegrator.debugUtil_configValueToStringByKey(entry.getKey()) + "\""
                                                            )
                            );
                })

                .addAction("Log Firebase Installation Auth Token", activity -> FirebaseInstallations
                        .getInstance()
                        .getToken(true)
                        .addOnSuccessListener(result -> _Log.i("Successfully retrieved Firebase installation auth token: " + result.getToken()))
                        .addOnFailureListener(exception -> _Log.w("Failed to retrieve Firebase installation auth token. Exception:\n" + ExceptionOps.stackTraceToString(exception)))
                        .addOnCanceledListener(() -> _Log.w("Canceled retrieving Firebase installation auth token."))
                );
    }
}
