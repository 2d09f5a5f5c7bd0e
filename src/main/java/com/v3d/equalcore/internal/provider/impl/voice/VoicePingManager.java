/*
 * Probes a URL at intervals while voice monitoring runs, and keeps a list of ping outcomes that
 * the query methods summarise. start stores the URL, interval and timeout, creates the scheduler
 * and queues the first PingTask one interval later. Each PingTask queues the next one before doing
 * its own work, so probing continues until stop clears running and shuts the scheduler down. Each
 * run records one PingValue: either cancelled, when data is not connected over 3G or 4G, or the
 * result of a timed HTTP ping. Worker threads append to pings and the query methods read it, all
 * under the pings lock.
 */
package com.v3d.equalcore.internal.provider.impl.voice;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQDataStatus;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.utils.HttpUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VoicePingManager {

    /**
     * Ping info
     *
     */
    class PingValue{

        /**
         * Set only when a ping is attempted, so cancelled entries keep 0 and sort ahead of every
         * attempted one in PingTimeComparator.
         */
        public long timestamp;
        /**
         * Stays -1 unless HttpUtils.pingUrl returned normally.
         */
        public long value = -1;

        public boolean cancelled = false;
        public boolean success = false;
        public boolean failed = false;
        public boolean timedOut = false;

        @Override
        public String toString() {
            return "PingValue [timestamp=" + timestamp + ", value=" + value + ", cancel=" + cancelled + ", success=" + success + ", hasFailed=" + failed + ", timeout=" + timedOut + "]";
        }


    }



    /**
     * One-shot probe that chains itself, rather than a fixed-rate schedule.
     */
    protected class PingTask implements Runnable {

        @Override
        public void run() {
            Thread.currentThread().setName("SCHEDULER_VoicePingTask_" + System.currentTimeMillis());

            EQLog.i(TAG, "Start ping (" + running + ", " + scheduler.isShutdown() + ")");

            // Once stop has cleared running or shut the scheduler down, the task neither
            // reschedules nor records anything, which ends the chain.
            if (running && !scheduler.isShutdown()) {


                // Scheduling the successor before the ping makes runs start about pingIntervalMs
                // apart, whatever the ping takes; a ping slower than the interval overlaps the
                // next run, which the 20-thread pool allows.
                scheduler.schedule(new PingTask(), pingIntervalMs, TimeUnit.MILLISECONDS);
                EQLog.i(TAG, "Start ping : " + pingUrl + System.currentTimeMillis());

                // Request technology
                EQTechnologyKpiPart technology = new EQTechnologyKpiPart();
                // Request data
                EQRadioKpiPart dataInfo = new EQRadioKpiPart();

                // Both parts are filled from the provider's current state just before deciding
                // whether a ping is attempted.
                provider.fillKpi2(technology);
                provider.fillKpi2(dataInfo);

                PingValue p = new PingValue();

                // Only a connected data state on a 3G or 4G bearer allows a ping. For example,
                // connected on 2G, or on 4G while disconnected, records a cancelled entry with
                // timestamp 0 and value -1.
                if (dataInfo.getDataState() != EQDataStatus.CONNECTED ||
                        !(technology.getTechnologyBearer().getGeneration() == EQNetworkGeneration.NORM_3G ||
                                technology.getTechnologyBearer().getGeneration() == EQNetworkGeneration.NORM_4G)) {
                    EQLog.d(TAG, "ping cancelled DataState: " + dataInfo.getDataState() + ", Current techno: " + technology.getTechnologyBearer().getNorm());
                    p.cancelled = true;
                } else {


                    p.timestamp = System.currentTimeMillis();


                    try {
                        p.value = HttpUtils.pingUrl(pingUrl, pingTimeoutMs);

                        p.success = true;

                    } catch (IOException e) {
                        // A timeout is kept apart from other I/O errors so that countTimeouts and
                        // countFailed report them separately; hasConsecutiveFailures counts both
                        // as failures.
                        if (e instanceof SocketTimeoutException) {
                            EQLog.w(TAG, "Error during the ping process (SocketTimeoutException) " + e);
                            p.timedOut = true;
                        } else {
                            EQLog.w(TAG, "Error during the ping process (IOException) " + e);
                            p.failed = true;
                        }
                    }

                    EQLog.d(TAG, ""+p);
                }

                // The list is shared with the query methods on the caller's thread, so additions
                // take the same lock.
                synchronized (pings) {
                    pings.add(p);
                }
            }

        }
    }

    /**
     * Internal tag
     */
    private static final String TAG = "V3D-EQ-VOICE-SLM";

    /**
     * Provider service
     */
    @NonNull
    private final KpiProviderService provider;

    private URL pingUrl;

    private int pingIntervalMs;

    private int pingTimeoutMs;

    /**
     * Ping history. Nothing in this class removes entries, so counts include every recorded probe.
     */
    private List<PingValue> pings = new ArrayList<PingValue>();

    private ScheduledExecutorService scheduler;

    /**
     * Read by each PingTask to decide whether to continue; start sets it and stop clears it.
     */
    private boolean running = false;

    /** Simple constructor
     *
     * @param provider provider service used to fill the KPI parts
     */
    VoicePingManager(@NonNull KpiProviderService provider) {
        this.provider = provider;
    }

    public void start(URL url, int intervalMs, int timeoutMs) {
        this.pingUrl = url;
        this.pingIntervalMs = intervalMs;
        this.pingTimeoutMs = timeoutMs;

        running = true;

        // Twenty core threads. When the executor refuses a task, the handler blocks while putting
        // the task straight onto the executor's queue; if that wait is interrupted, the task is
        // dropped after a log line.
        scheduler = new ScheduledThreadPoolExecutor(20,  new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
                EQLog.d(TAG, "Thread Execution rejected, try to queue the runnable...");

                try {
                    threadPoolExecutor.getQueue().put(runnable);
                } catch (InterruptedException e) {
                    EQLog.v(TAG, "Failed to queue runnable from executor");
                }
            }
        });

        // Only the first probe is scheduled here, one interval after start; PingTask chains the
        // following ones.
        scheduler.schedule(new PingTask(), pingIntervalMs, TimeUnit.MILLISECONDS);
    }

    /**
     * True only when the two latest entries by timestamp both failed or timed out; fewer than two
     * entries give false.
     */
    public boolean hasConsecutiveFailures() {

        synchronized (pings) {

            if (pings.size() > 1) {

                // Sorting in place by timestamp puts cancelled entries (timestamp 0) first, so the
                // last two are normally the newest attempted pings. For example, [success@1000,
                // timeout@2000, failed@3000] gives true, while [cancelled, timeout@2000] gives
                // false.
                Collections.sort(pings, new PingTimeComparator());

                int count = 0;

                for (PingValue p : pings) {
                    EQLog.i(TAG, "Ping[" + count + "] " + p);
                    count++;
                }

                return ((pings.get(pings.size() - 1).failed || pings.get(pings.size() - 1).timedOut) &&
                        (pings.get(pings.size() - 2).failed || pings.get(pings.size() - 2).timedOut));
            } else {
                return false;
            }
        }
    }

    public int countCancelled() {
        synchronized (pings) {
            int res = 0;
            for (PingValue p : pings) {
                if (p.cancelled)
                    res++;
            }
            return res;
        }
    }

    public int countFailed() {
        synchronized (pings) {
            int res = 0;
            for (PingValue p : pings) {
                if (p.failed)
                    res++;
            }
            return res;
        }
    }


    public int countPings() {
        synchronized (pings) {
            return pings.size();
        }
    }

    public int countSuccesses() {
        synchronized (pings) {
            int res = 0;
            for (PingValue p : pings) {
                if (p.success)
                    res++;
            }
            return res;
        }
    }

    /**
     * @return the mean value of the successful pings, -1 when none succeeded
     */
    public long getAverageLatency() {
        // Integer mean of the success values only. For example, 100 and 151 give 251 / 2 = 125; no
        // success gives -1.
        synchronized (pings) {
            long sum = 0;
            int count = 0;
            for (PingValue p : pings) {
                if (p.success) {
                    sum += p.value;
                    count++;
                }
            }
            return count > 0 ? sum / count : -1;
        }
    }

    public int countTimeouts() {
        synchronized (pings) {
            int res = 0;
            for (PingValue p : pings) {
                if (p.timedOut)
                    res++;
            }
            return res;
        }
    }

    /**
     * Does nothing before start. shutdownNow discards queued probes and interrupts running ones,
     * but a task already past its running check still appends its result.
     */
    public void stop() {
        if (scheduler != null) {
            EQLog.i(TAG, "stop (" + running + ", " + scheduler.isShutdown() + ")");
            running = false;
            scheduler.shutdownNow();
            EQLog.i(TAG, "stop (" + running + ", " + scheduler.isShutdown() + ")");
        }
    }

    /**
     * Stops at the first success; an empty list gives false.
     */
    public boolean hasSuccess() {
        synchronized (pings) {
            boolean res = false;
            for (PingValue p : pings) {
                if (p.success)
                    return true;
            }
            return res;
        }
    }

    class PingTimeComparator implements Comparator<VoicePingManager.PingValue> {
        public int compare(VoicePingManager.PingValue left, VoicePingManager.PingValue right) {
            // Comparing rather than subtracting keeps the sign correct for any pair of long
            // timestamps.
            return left.timestamp < right.timestamp ? -1 : left.timestamp > right.timestamp ? 1 : 0;
        }
    }
}
