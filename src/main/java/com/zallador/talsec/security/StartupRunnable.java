/*
 * Starts the security modules in order: device, app and environment modules first, then scheduled
 * state checks. The KeyOperations state is loaded once, in the constructor; if it was available,
 * run enables the blinder and has the state monitor attach and check it.
 */
package com.zallador.talsec.security;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class StartupRunnable implements Runnable {

    public final SecurityModules core;
    public final Context context;
    public final KeyOperations state;

    public StartupRunnable(@NonNull SecurityModules core, @NonNull Context context) {
        this.core = core;
        this.context = context;
        this.state =  loadState();
    }

    @Nullable
    public final KeyOperations loadState() {
        try {
            return StateProvider.getKeyOperations();
        } catch (StateUnavailableException e) {
            // A null state tells run to skip the blinder and the state checks.
            return null;
        }
    }

    @Override
    public void run() {
        // start core services
        core.deviceModule.start(context);
        core.appModule.start(context);
        core.environmentModule.initialize(context);
        // schedule checks
        if (core.stateMonitor != null) {
            core.stateMonitor.scheduleChecks();
        }
        if (state != null) {
            // enable Blinder
            core.blinder.enable();
            if (core.stateMonitor != null) {
                // check current state
                core.stateMonitor.attach(state);
                core.stateMonitor.checkState(state);
            }
        }
    }
}
