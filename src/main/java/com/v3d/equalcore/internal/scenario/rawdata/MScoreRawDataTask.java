/*
 * Measures one step of the transfer. Each run reads the byte counter and computes bytes and time
 * since the previous run plus running totals. It then builds a raw-data sample for the configured
 * service and reports it with a progress percentage. A run never loops; it schedules a new
 * immutable task on the same executor about 100 ms later, handing over its readings as the next
 * start point and its totals as the previous totals. onFinished is called at most once along a
 * chain, when volume or timeout is first exceeded, and the chain keeps going until the executor is
 * shut down.
 */
package com.v3d.equalcore.internal.scenario.rawdata;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.kpi.rawdata.MScoreRawData;
import com.v3d.equalcore.internal.kpi.rawdata.ScoringRawData;
import com.v3d.equalcore.internal.kpi.rawdata.ShooterRawData;
import com.v3d.equalcore.internal.scenario.shooter.ShooterScenarioConfig;
import com.v3d.equalcore.internal.scenario.shooter.ShooterSocketManager;
import com.v3d.equalcore.internal.scenario.kpi.postprocessing.KpiCollector;
import com.v3d.equalcore.internal.utils.FormatUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class MScoreRawDataTask implements Runnable {

    private static final String TAG = "MSCORE";

    @NonNull private final RawDataListener listener;
    @NonNull private final ShooterSocketManager dataCounter;
    @NonNull private final KpiCollector factory;
    @NonNull private final ScheduledExecutorService executor;
    @NonNull private final ShooterScenarioConfig settings;

    /**
     * Clock and counter readings taken when this task was created; session values in run are
     * measured from them.
     */
    private final long startTime;
    private final long startBytes;
    /**
     * Totals built up by all earlier tasks in the chain, zero for the first one.
     */
    private final long previousBytes;
    private final long previousTime;
    /**
     * Carried over from the previous task once volume or timeout was reached.
     */
    private final boolean finished;

    MScoreRawDataTask(@NonNull RawDataListener listener, @NonNull ShooterSocketManager dataCounter, @NonNull KpiCollector factory, @NonNull ScheduledExecutorService executor, @NonNull ShooterScenarioConfig settings) {
        // The first task reads the counter now, so bytes received before start are excluded, and
        // its totals start at zero.
        this(listener, dataCounter, factory, executor, settings, System.currentTimeMillis(), dataCounter.getReceivedBytes(settings.isIncoming()), 0, 0, false);
    }

    private MScoreRawDataTask(@NonNull RawDataListener listener, @NonNull ShooterSocketManager dataCounter, @NonNull KpiCollector factory, @NonNull ScheduledExecutorService executor, @NonNull ShooterScenarioConfig settings, long currentTime, long currentBytes, long previousBytes, long previousTime, boolean finished) {
        this.listener = listener;
        this.dataCounter = dataCounter;
        this.factory = factory;
        this.executor = executor;
        this.settings = settings;

        this.startTime = currentTime;
        this.startBytes = currentBytes;
        this.previousBytes = previousBytes;
        this.previousTime = previousTime;
        this.finished = finished;
    }

    @Override
    public void run() {

        Thread.currentThread().setName("SCHEDULE_MSCORE_RawDataTask_" + System.currentTimeMillis());
        long currentTime = System.currentTimeMillis();
        long currentBytes = dataCounter.getReceivedBytes(settings.isIncoming());
        // Example: a start reading of 1,000 and a current one of 6,000 give 5,000 session bytes;
        // with 3,000 previous bytes the total is 8,000.
        long sessionBytes = currentBytes - startBytes;
        long sessionTime = currentTime - startTime;
        boolean finished = this.finished;
        long totalBytes = previousBytes + sessionBytes;
        long totalTime = previousTime + sessionTime;

        // Once finished, samples carry -1 instead of a bitrate.
        double instantSpeed = finished
                ? -1.0
                : FormatUtils.computeBitrateDouble(sessionBytes, sessionTime);

        EQLog.v(TAG, "Total=" + totalBytes + " & " + sessionBytes + " bytes in " + sessionTime + "ms Th=" + instantSpeed + "kbs");

        int volumePercent = (int) (totalBytes * 100 / settings.getVolume());
        int timeoutPercent = (int) (totalTime * 100 / settings.getTimeoutMs());
        // The larger of volume and time progress, capped at 100. Example: 2,500,000 of 10,000,000
        // bytes is 25 and 6,000 of 20,000 ms is 30, so 30 is reported.
        int percent = Math.min(100, Math.max(volumePercent, timeoutPercent));
        EQLog.v(TAG, "percent volume: " + volumePercent + " %");
        EQLog.v(TAG, "percent time: " + timeoutPercent + " %");
        EQLog.v(TAG, "Compute percent with transferred " + totalBytes + " bytes and size " + settings.getVolume() + " bytes -> " + percent + "% ");

        MScoreRawData rawData = null;
        // For any other service these stay -1 and null, and nothing is reported.
        int rawDataSampleCount = -1;

        switch (settings.getService()) {
            case SCORING:
                rawData = new ScoringRawData(currentTime, instantSpeed, sessionBytes, sessionTime, totalTime, EQNetworkDetailedGeneration.UNKNOWN, null, 0);
                rawDataSampleCount = 300;
                break;

            case SHOOTER:
                rawData = new ShooterRawData(currentTime, instantSpeed, sessionBytes, sessionTime, totalTime, EQNetworkDetailedGeneration.UNKNOWN, null, 0);
                rawDataSampleCount = 300;
                break;

            default:
                break;
        }

        if (rawData != null) {
            this.listener.onRawData(percent, rawDataSampleCount, rawData);
        }

        // Both checks run only before the chain has finished, so onFinished fires once; if both
        // limits are passed in the same run, the volume check is the one that fires.
        if (!finished && totalBytes > settings.getVolume()) {
            EQLog.i(TAG, "Transfer size reached (" + totalBytes + ")");
            this.listener.onFinished();
            finished = true;
        }

        if (!finished && totalTime > settings.getTimeoutMs()) {
            EQLog.i(TAG, "Timeout reached (" + totalTime + ")");
            this.listener.onFinished();
            finished = true;
        }

        // The same lock the collector holds around shutdownNow, so the shutdown check and the
        // schedule stay together.
        synchronized (executor) {

            if (!executor.isShutdown()) {

                // Measured from this run's clock reading: a run taking 30 ms schedules the next in
                // 70 ms, and one over 100 ms schedules at once.
                long elapsedTimeMillis = System.currentTimeMillis() - currentTime;
                long remainingTimeMillis = Math.max(0L, 100L - elapsedTimeMillis);
                EQLog.v(TAG, "Took " + elapsedTimeMillis + " ms to execute MscoreRawDataTask. Next delay: " + remainingTimeMillis + " ms.");
                // The next task starts from this run's readings and takes the totals as its
                // previous values.
                executor.schedule(new MScoreRawDataTask(listener, dataCounter, factory, executor, settings, currentTime, currentBytes, totalBytes, totalTime, finished),
                        remainingTimeMillis, TimeUnit.MILLISECONDS);

            } else {
                EQLog.d(TAG, "rawDataScheduler was shutdown when trying to reschedule rawData task");
            }
        }
    }
}
