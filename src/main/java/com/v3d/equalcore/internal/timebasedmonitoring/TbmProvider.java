/*
 * Drives the lifecycle of a time-based monitoring provider. start waits 3 seconds on a private
 * single-thread scheduler, then posts a message to a handler on the given looper, which calls the
 * subclass's startInternal on that looper's thread. stop cancels a start that has not run yet,
 * unregisters from the dispatcher, and delegates to stopWithEvents. refresh shuts down the task
 * executor.
 */
package com.v3d.equalcore.internal.timebasedmonitoring;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.scenario.criteria.Criteria2;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.manager.Refreshable;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderCallback;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.utils.WeakReferenceHandler;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Abstract for TBM providers.
 */
public abstract class TbmProvider<C extends Criteria2> extends BaseManager<C> implements KpiProviderCallback, Refreshable {

    /**
     * Scheduler that will wait for several seconds before starting a new session
     */
    @NonNull
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Holds the most recently scheduled delayed start so stop can cancel it.
     */
    @Nullable
    private ScheduledFuture startTask;

    @NonNull
    protected final KpiProviderService dispatcher;

    @NonNull
    protected SimInformationWrapper simProvider;

    /**
     * Holds the provider through WeakReferenceHandler and runs startInternal on the looper passed
     * to the constructor.
     */
    private final TbmHandler handler;

    @NonNull
    protected final TaskExecutor executor;

    public TbmProvider(@NonNull Context context,
                       @NonNull C config,
                       @NonNull KpiProviderService dispatcher,
                       @NonNull SimInformationWrapper simProvider,
                       @NonNull Looper looper,
                       @NonNull TaskExecutor executor) {
        super(context, config);
        this.dispatcher = dispatcher;
        this.simProvider = simProvider;
        this.handler = new TbmHandler(this, looper);
        this.executor = executor;
        // Ensure the KPI builder instance exists
        EQKpiBuilder.getInstance();
    }

    @Override
    public void start() {
        final C conf = getConfig();

        // An inactive configuration schedules nothing, so startInternal never runs.
        if (conf.isActive()) {

            // Delayed start of the provider session
            startTask = scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // The scheduler thread only posts a message, so startInternal runs on the
                    // looper thread rather than the scheduler thread.
                    TbmProvider.this.handler.sendEmptyMessage(TbmHandler.WHAT_START);
                }
            }, 3000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Will stop current provider with  EQKpiEvents stopEvent
     * @param stopEvent EQKpiEvents stop event
     */
    @Override
    public void stop(EQKpiEvents stopEvent) {
        EQLog.i("V3D-EQ-MANAGER", "stop TBM provider for service : " + getName());

        // Cancel scheduled provider session start
        if (startTask != null && !startTask.isDone()) {
            // Only a start that is still pending is cancelled, and cancel(true) interrupts it if
            // it is running.
            startTask.cancel(true);
        }

        // Unregister in dispatcher
        dispatcher.unregisterCallback(TbmProvider.this);

        // The subclass finishes the stop with the event that caused it.
        stopWithEvents(stopEvent);
    }

    @Override
    public void refresh() {
        // Shutdown the executor, pending tasks are dropped
        executor.shutdownNow();
    }

    protected abstract void stopWithEvents(EQKpiEvents stopEvent);

    @Override
    public abstract String getName();

    protected abstract void startInternal();

    private static class TbmHandler extends WeakReferenceHandler<TbmProvider> {

        /**
         * This is the only message code posted.
         */
        static final int WHAT_START = 1;

        TbmHandler(TbmProvider tbmProvider, Looper looper) {
            super(tbmProvider, looper);
        }

        @Override
        protected void dispatchMessage(@NonNull TbmProvider provider, Message msg) {
            // Every message dispatched here triggers startInternal, whatever its what value.
            provider.startInternal();
        }
    }
}
