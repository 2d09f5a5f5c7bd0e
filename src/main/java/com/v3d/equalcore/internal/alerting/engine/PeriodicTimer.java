/*
 * Reports elapsed no-coverage time for one timer id. start() records the start time and schedules
 * a report to the listener every 10 seconds on a single-thread executor. stop() reports -1,
 * cancels the task and shuts the executor down. Both methods are synchronized, and start() does
 * nothing while the timer is already running.
 */
package com.v3d.equalcore.internal.alerting.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.alerting.engine.listener.TimerListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class PeriodicTimer {

    @NonNull
    private ScheduledExecutorService executor;
    @NonNull
    private final TimerListener listener;

    private int id;
    private long startTime = -1L;
    private boolean running = false;

    @Nullable
    private ScheduledFuture<?> task;

    PeriodicTimer(int id,
                  @NonNull final TimerListener listener) {
        this.id = id;
        this.listener = listener;
        this.executor = Executors.newSingleThreadScheduledExecutor();
    }

    public int getId() {
        return id;
    }

    synchronized void start() {

        if (!running) {

            running = true;
            startTime = System.currentTimeMillis();
            // stop() shuts the executor down, so a restart after stop needs a fresh executor; a
            // shut-down executor rejects new tasks.
            if (executor.isShutdown()) {
                executor = Executors.newSingleThreadScheduledExecutor();
            }

            task = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread; for example, 30 s after start the listener
                    // receives about 30000 ms.
                    listener.setNoCoverageDuration(id, System.currentTimeMillis() - startTime);
                }
            }, 10L, 10L, TimeUnit.SECONDS);
        }
    }

    synchronized void stop() {
        // Reports -1 so the listener sees the duration as cleared, even if start() was never
        // called.
        startTime = -1L;
        listener.setNoCoverageDuration(id, -1L);

        if (task != null) {
            task.cancel(true);
        }
        executor.shutdown();

        running = false;
    }
}
