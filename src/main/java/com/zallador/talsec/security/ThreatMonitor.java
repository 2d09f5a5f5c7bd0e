/*
 * Starts and schedules the security checks held by a CheckRegistry. The constructor builds an
 * EventReporter and the registry, then runs each enabled check on the calling thread. It schedules
 * a PeriodicCheckTask every 180 seconds and starts a thread that runs the checks that are not
 * enabled and then flushes the reporter. startAsyncReport runs every check on a new thread, and
 * stopPeriodicChecks cancels the scheduled task.
 */
package com.zallador.talsec.security;

import android.content.Context;
import android.view.InputEvent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ThreatMonitor {
    public static final int INITIAL_DELAY_SECONDS = 180;
    public static final int PERIOD_SECONDS = 180;
    /**
     * Static, so a second ThreatMonitor overwrites it and stopPeriodicChecks then cancels only the
     * latest schedule.
     */
    public static ScheduledFuture<?> periodicTask;
    public final CheckRegistry checkRegistry;
    public final Context context;
    public final EventReporter reporter;

    static {
        // The native library loads once when the class initializes, before any constructor runs.
        System.loadLibrary(StringDecoder.decode(""));
    }

    public ThreatMonitor(Context context, StateStore stateStore, String str, EventTypes eventTypes, AppSettings appSettings) {
        this.reporter = new EventReporter(eventTypes, new ContextHolder(context), str, appSettings);
        this.checkRegistry = new CheckRegistry(context, stateStore, this.reporter, eventTypes, appSettings);
        this.context = context;
        runImmediateChecks(context);
        schedulePeriodicChecks(context);
        startAsync(context);
    }

    private void runChecks(Context context) {
        for (SecurityCheck securityCheck : this.checkRegistry.getChecks()) {
            // Runs only checks whose isEnabled is false; the enabled ones already ran in
            // runImmediateChecks.
            if (securityCheck != null && !securityCheck.isEnabled()) {
                securityCheck.execute(context);
            }
        }
        this.reporter.flush(context);
    }

    public final void startAsync(final Context context) {
        new Thread(() -> runChecks(context)).start();
    }

    public final void runImmediateChecks(Context context) {
        for (SecurityCheck securityCheck : this.checkRegistry.getChecks()) {
            if (securityCheck != null && securityCheck.isEnabled()) {
                securityCheck.execute(context);
            }
        }
    }

    public final Runnable createPeriodicTask(Context context) {
        return new PeriodicCheckTask(this.checkRegistry, context);
    }

    public final void schedulePeriodicChecks(Context context) {
        // A one-thread pool with a fixed delay means runs never overlap; each starts 180 seconds
        // after the previous one finishes.
        periodicTask = Executors.newScheduledThreadPool(1).scheduleWithFixedDelay(createPeriodicTask(context), 180L, 180L, TimeUnit.SECONDS);
    }

    public void startAsyncReport() {
        new Thread(() -> reportAll()).start();
    }

    private void reportAll() {
        for (SecurityCheck securityCheck : this.checkRegistry.getChecks()) {
            if (securityCheck != null) {
                securityCheck.execute(this.context);
            }
        }
    }

    public void stopPeriodicChecks() {
        ScheduledFuture<?> scheduledFuture = periodicTask;
        if (scheduledFuture != null) {
            // cancel(true) also interrupts a run in progress, and the periodicTask reference is
            // left in place.
            scheduledFuture.cancel(true);
        }
    }

    public boolean filterInputEvent(InputEvent inputEvent) {
        return this.checkRegistry.inputEventFilter.filter(inputEvent);
    }
}
