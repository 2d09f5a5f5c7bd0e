/*
 * Mirrors the phone's call state into the CALL_STATE property once READ_PHONE_STATE has been
 * granted. get creates the single instance and tries to start listening at once. requestPermission
 * asks for the permission and, if listening still cannot start, retries on every activity resume
 * until it succeeds or the requesting activity is destroyed. Registration with the telephony
 * service and forced states both run through a main-thread handler.
 */
package com.misarel.sdk.core.monitors;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.misarel.mx.android.environmentUtil.ActivityLifecycleCallbackHandler;
import com.misarel.mx.android.environmentUtil.CallState;
import com.misarel.mx.java.refManagement.OwnableScopeObject;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;

/**
 * Keeps the phone's call state in the SDK's CALL_STATE property while the app may read it. For
 * tests, a state can be forced for a while.
 */
public class CallStateListener {
    private static CallStateListener instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set before the registration is posted, so later listen calls return early and no second
     * listener is added.
     */
    private boolean listening;

    public static synchronized CallStateListener get() {
        if (instance == null) {
            instance = new CallStateListener();
            instance.listen();
        }
        return instance;
    }

    public boolean checkPermission() {
        return Sdk.env().getContext().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(Activity activity) {
        // The permission dialog answers asynchronously, so this first attempt may find the
        // permission not yet granted.
        activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
        listen();
        if (listening) return;
        // The scope owns the lifecycle callbacks, and destroying it ends the retries.
        OwnableScopeObject scope = new OwnableScopeObject();
        ActivityLifecycleCallbackHandler.constructNew()
                .setParent(scope)
                .setApplication(activity.getApplication())
                .setOnActivityResumedCallback(a -> {
                    listen();
                    if (listening) scope.destroySafe();
                })
                .setOnActivityDestroyedCallback(a -> {
                    // Retries also stop when the activity that asked is destroyed, even if the
                    // permission never came.
                    if (a == activity) scope.destroySafe();
                })
                .instantiate();
    }

    @SuppressWarnings("deprecation")
    private void listen() {
        if (listening || !checkPermission()) return;
        TelephonyManager telephony = (TelephonyManager) Sdk.env().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) return;
        listening = true;
        // The listener is created inside the posted runnable, so it is built and registered on the
        // main thread.
        handler.post(() -> telephony.listen(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // A real change of state during a forced period writes the real state over the
                // forced one.
                Sdk.conf().setProperty(SdkProperties.CALL_STATE, CallState.fromCode(state));
            }
        }, PhoneStateListener.LISTEN_CALL_STATE));
    }

    /**
     * After delayMs the state becomes callState, and after durationMs more it returns to IDLE.
     */
    public void overrideCallState(CallState callState, int delayMs, int durationMs) {
        handler.postDelayed(() -> Sdk.conf().setProperty(SdkProperties.CALL_STATE, callState), delayMs);
        // The sum is widened to long so a large delay plus duration cannot overflow int: a delay
        // of 1000 and a duration of 5000 give the forced state at 1 s and IDLE at 6 s.
        handler.postDelayed(() -> Sdk.conf().setProperty(SdkProperties.CALL_STATE, CallState.IDLE), (long) delayMs + durationMs);
    }
}
