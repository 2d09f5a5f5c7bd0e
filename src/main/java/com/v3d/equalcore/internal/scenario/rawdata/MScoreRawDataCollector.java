/*
 * Drives one mScore transfer measurement. It starts a self-rescheduling raw-data task on a
 * 20-thread scheduled pool. When logs are enabled, it also runs a loop on a single-thread
 * scheduler that turns buffered samples into snapshots about once a second. The task reports each
 * sample back through onRawData, which forwards it to the outer listener unless abort was called
 * and always buffers it in pendingRawData; the sampling loop drains that buffer under its lock. A
 * WiFi scan receiver, registered only when the scenario enables WiFi scans, sets a flag that each
 * later snapshot carries. Call start, then stopAndCollect to shut both loops down and get a copy
 * of the snapshots.
 */
package com.v3d.equalcore.internal.scenario.rawdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.GatewayDataFetcherConfiguration;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.rawdata.MScoreRawData;
import com.v3d.equalcore.internal.scenario.shooter.ShooterScenarioConfig;
import com.v3d.equalcore.internal.scenario.shooter.ShooterSocketManager;
import com.v3d.equalcore.internal.scenario.kpi.postprocessing.KpiCollector;
import com.v3d.equalcore.internal.scenario.kpi.postprocessing.KpiSnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MScoreRawDataCollector implements RawDataListener {

    private static final String TAG = "MSCORE";

    /**
     * Snapshots produced by the sampling loop, one per tick that found a non-null summary;
     * stopAndCollect hands out a copy.
     */
    @NonNull private final List<KpiSnapshot> results = new ArrayList<>();
    /**
     * Samples received since the last sampling tick, guarded by its own monitor: onRawData fills
     * it and the sampling loop drains it.
     */
    @NonNull private final List<MScoreRawData> pendingRawData = new ArrayList<>();

    /**
     * Set by abort and never cleared; it only stops forwarding to the outer listener, not
     * buffering or sampling.
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    @NonNull private final Context context;
    @NonNull private final RawDataListener listener;
    @NonNull private final ShooterSocketManager dataCounter;
    @NonNull private final ScheduledExecutorService rawDataExecutor;
    @NonNull private final ScheduledExecutorService sampleExecutor;
    @NonNull private final KpiCollector sampleFactory;
    @NonNull private final ShooterScenarioConfig settings;
    @NonNull private final Set<Integer> cellIds;
    @Nullable private final List<GatewayDataFetcherConfiguration> gatewayConfigs;
    /**
     * Passed unchanged to each collect call, together with cellIds and gatewayConfigs.
     */
    private final boolean enabled;

    public MScoreRawDataCollector(@NonNull Context context, @NonNull RawDataListener listener, @NonNull ShooterSocketManager dataCounter, @NonNull KpiCollector sampleFactory, @NonNull ShooterScenarioConfig settings, @NonNull Set<Integer> cellsIds, @Nullable List<GatewayDataFetcherConfiguration> gatewayConfigs, boolean enabled) {
        this.context = context;
        this.listener = listener;
        this.dataCounter = dataCounter;
        // A rejected task is handed straight to the pool's work queue with put; if that call is
        // interrupted, the task is dropped with only a log line.
        this.rawDataExecutor = new ScheduledThreadPoolExecutor(20, new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                EQLog.d(TAG, "Thread Execution rejected, try to queue the runnable...");
                try {
                    executor.getQueue().put(r);
                } catch (InterruptedException e1) {
                    EQLog.v(TAG, "Failed to queue runnable from executor");
                }
            }
        });
        this.sampleExecutor = Executors.newSingleThreadScheduledExecutor();
        this.sampleFactory = sampleFactory;
        this.settings = settings;
        this.cellIds = cellsIds;
        this.gatewayConfigs = gatewayConfigs;
        this.enabled = enabled;
    }

    @NonNull private final BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // On M and later the extra tells whether results were really refreshed; below M the
            // default of true counts every scan-results broadcast as a scan.
            if (intent != null && intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                EQLog.v(TAG, "WiFi Scan detected during the test!");
                // Only ever set to true, so once a scan is seen every later snapshot reports it.
                wifiScanDetected = true;
            }
        }
    };

    private boolean wifiScanDetected = false;

    private void registerWifiScanReceiver() {

        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            filter.addAction(WifiManager.EXTRA_RESULTS_UPDATED);
        }

        // A failed registration is ignored, which leaves the flag false for the whole test.
        try {
            context.registerReceiver(wifiScanReceiver, filter);
        } catch (Exception e) {
            //ignore
        }
    }

    private void unregisterWifiScanReceiver() {
        // Android throws IllegalArgumentException for a receiver that is not registered, for
        // instance after a failed registration; any exception is ignored so stopping still
        // completes.
        try {
            context.unregisterReceiver(wifiScanReceiver);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * The raw-data task calls this once volume or timeout is passed; it is forwarded even after
     * abort.
     */
    @Override
    public void onFinished() {
        listener.onFinished();
    }

    public void start() {

        // Shares the executor's lock with stopAndCollect and the task's own rescheduling, so the
        // shutdown check and the schedule cannot be split by shutdownNow; the first run comes
        // after 100 ms.
        synchronized (rawDataExecutor) {

            if (!rawDataExecutor.isShutdown()) {
                rawDataExecutor.schedule(new MScoreRawDataTask(this, dataCounter, sampleFactory, rawDataExecutor, settings), 100L, TimeUnit.MILLISECONDS);
            }
        }

        if (settings.isWifiScanEnabled()) {
            registerWifiScanReceiver();
        }

        synchronized (sampleExecutor) {

            // Without logs there is no sampling loop and results stays empty; the first tick comes
            // after one second.
            if (settings.isLogsEnabled() && !sampleExecutor.isShutdown()) {

                sampleExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        long startTimeMillis = SystemClock.elapsedRealtime();
                        KpiCollector.RawDataSummary summary;

                        // Draining under the buffer's lock keeps samples that arrive during
                        // summarizing for the next tick instead of clearing them unseen.
                        synchronized (pendingRawData) {
                            summary = KpiCollector.RawDataSummary.summarize(pendingRawData);
                            pendingRawData.clear();
                        }

                        // A null summary adds no snapshot for this tick.
                        if (summary != null) {
                            results.add(sampleFactory.collect(summary.getTimestamp(), summary.getScore(), summary.getTotalActivityTime(), enabled, cellIds, gatewayConfigs, wifiScanDetected));
                        }

                        long elapsedTimeMillis = SystemClock.elapsedRealtime() - startTimeMillis;
                        // Keeps ticks about one second apart: a collection taking 250 ms schedules
                        // the next in 750 ms, and one taking over a second reschedules at once.
                        long remainingTimeMillis = Math.max(0L, 1000L - elapsedTimeMillis);
                        EQLog.v(TAG, "Took " + elapsedTimeMillis + " ms to collect logs for da_sample. Next delay: " + remainingTimeMillis + " ms.");

                        // Checked under the same lock as shutdownNow, so a tick finishing after
                        // stop does not schedule another.
                        synchronized (sampleExecutor) {

                            if (!sampleExecutor.isShutdown()) {
                                sampleExecutor.schedule(this, remainingTimeMillis, TimeUnit.MILLISECONDS);
                            }
                        }
                    }
                }, 1000L, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * shutdownNow interrupts running work and drops pending ticks on both executors. The receiver
     * is then unregistered under the same setting that registered it, and a new list is returned
     * rather than results itself.
     */
    public ArrayList<KpiSnapshot> stopAndCollect() {

        synchronized (rawDataExecutor) {
            rawDataExecutor.shutdownNow();
        }

        synchronized (sampleExecutor) {
            sampleExecutor.shutdownNow();
        }

        if (settings.isWifiScanEnabled()) {
            unregisterWifiScanReceiver();
        }

        return new ArrayList<>(results);
    }

    public void abort() {
        // compareAndSet from false makes repeated calls harmless.
        stopped.compareAndSet(false, true);
    }

    /**
     * Synchronized on the collector so samples are forwarded one at a time. The sample is buffered
     * whether or not forwarding was skipped.
     */
    @Override
    public synchronized void onRawData(int percent, int rawDataSampleCount, @NonNull MScoreRawData rawData) {

        if (!stopped.get()) {
            listener.onRawData(percent, rawDataSampleCount, rawData);
        }

        synchronized (pendingRawData) {
            pendingRawData.add(rawData);
        }
    }
}
