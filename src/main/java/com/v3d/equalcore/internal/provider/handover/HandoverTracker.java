/*
 * Pairs each incoming radio snapshot with the one before it and hands the pairs to a callback.
 * Outside a call, a pair waits one observation period on a single-thread scheduler and goes out
 * early if a newer snapshot replaces it. During a call, pairs are held in a list that flush
 * empties, tagging them with the call id. The held list is shared with the scheduler thread and
 * guarded by locking on the list itself.
 */
package com.v3d.equalcore.internal.provider.handover;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class HandoverTracker {

    private static final String TAG = "V3D-EQ-ISHO-SLM";

    private final SimIdentifier simIdentifier;
    private final KpiProviderService host;
    private final PairCallback listener;
    /**
     * Delay in milliseconds before a pending pair is delivered; null, zero or a negative value
     * means pairs are delivered at once.
     */
    private final Long observationPeriod;

    @Nullable
    private SnapshotPair pendingPair;
    @Nullable private Future pendingTask;
    @NonNull private EQSnapshotKpi lastSnapshot;
    @NonNull private ScheduledExecutorService scheduler;

    @NonNull private ArrayList<SnapshotPair> completedPairs = new ArrayList<>();
    /**
     * Call id set through setVoiceCallId. It is read when the timer fires and by flush, and it is
     * not the id passed to onSnapshotReceived.
     */
    @Nullable private Long voiceCallId;

    HandoverTracker(@NonNull final SimIdentifier simIdentifier,
                    @NonNull final KpiProviderService host,
                    @NonNull final PairCallback listener,
                    @Nullable final Long observationPeriod) {
        this.simIdentifier = simIdentifier;
        this.host = host;
        this.listener = listener;
        this.observationPeriod = observationPeriod;

        // Seeds the chain so the first received snapshot already has a predecessor to pair with.
        lastSnapshot = EQKpiBuilder.getInstance().fillSnapshot(new EQSnapshotKpi(), this.host);
        scheduler = new ScheduledThreadPoolExecutor(1, new RejectedExecutionHandler() {
            @Override public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                try {
                    // A rejected task is put back on the executor's queue, blocking until it fits;
                    // if the thread is interrupted, the task is dropped.
                    executor.getQueue().put(r);
                } catch (InterruptedException e) {
                    // Do nothing if any fail to queue again
                }
            }
        });
    }

    void onSnapshotReceived(@NonNull final EQSnapshotKpi eqKpi, @Nullable final Long voiceCallId) {
        EQLog.v(TAG, "[" + simIdentifier.getSlotIndex() + "] Received values with = " + eqKpi.getRadioInfo());

        SnapshotPair newPair = createPair(lastSnapshot, eqKpi);

        if (voiceCallId == null) {
            if (observationPeriod != null && observationPeriod > 0) {
                // An earlier timer that has not fired yet is cancelled and its pair delivered now.
                // For example, with a period of 5000 ms and snapshots at 0 and 2000 ms, the first
                // pair goes out at 2000 ms and the second is due at 7000 ms.
                cancelRunningTask(pendingTask, eqKpi, pendingPair);

                pendingPair = newPair;
                scheduleObservationEnd(observationPeriod, newPair);
            } else {
                EQLog.w(TAG, "[%s] No Voice observation period found");
                listener.onPairReady(new SnapshotPair(lastSnapshot, eqKpi), this.voiceCallId);
            }
        } else {
            // During a call the pair is held until flush instead of being timed.
            appendPair(newPair, completedPairs);
            pendingPair = newPair;
        }

        // Must come last, after the pair above has used the old value.
        lastSnapshot = eqKpi;
    }

    private SnapshotPair createPair(EQSnapshotKpi lastSnapshot, EQSnapshotKpi eqKpi) {
        return new SnapshotPair(lastSnapshot, eqKpi);
    }

    private void appendPair(@Nullable SnapshotPair newPair, @NonNull ArrayList<SnapshotPair> completedPairs) {
        synchronized (completedPairs) {
            completedPairs.add(newPair);
        }
    }

    void cancelRunningTask(@Nullable Future pendingTask, @NonNull EQSnapshotKpi eqKpi, @Nullable SnapshotPair newPair){
        EQLog.w(TAG, "[" + simIdentifier.getSlotIndex() + "] " + "Found running task? " + (this.pendingTask != null && !this.pendingTask.isDone()));

        if (pendingTask != null && !pendingTask.isDone()) {
            pendingTask.cancel(true);

            // Deliver the pair that was still pending
            if (newPair != null) {
                listener.onPairReady(newPair, this.voiceCallId);
            }
        }
    }

    void scheduleObservationEnd(@NonNull Long observationPeriod, @NonNull final SnapshotPair newPair) {
        pendingTask = scheduler.schedule(
                new Runnable() {
                    @Override
                    public void run() {
                        EQLog.w(TAG, "[" + simIdentifier.getSlotIndex() + "] " + "Voice observation period time's up, callId = " + voiceCallId);

                        // Checks the field when the timer fires, so a call that started during the
                        // wait sends the pair to the held list instead of the callback.
                        if (voiceCallId != null) {
                            synchronized (completedPairs) {
                                completedPairs.add(newPair);
                            }
                        } else {
                            listener.onPairReady(newPair, null);
                        }

                        pendingPair = null;
                    }
                }, observationPeriod, TimeUnit.MILLISECONDS);
    }

    void flush(int simSlot) {
        EQLog.w(TAG, "[" + simIdentifier.getSlotIndex() + "] " + "flushWithSimSlotIndex : " + simSlot + ", monitored slot index : " + simIdentifier.getSlotIndex());

        // A flush for another slot still delivers the held pairs, but with a null call id.
        if(simSlot != simIdentifier.getSlotIndex()) {
            voiceCallId = null;
        }

        // The callback runs while the list lock is held, so the timer thread's add waits until all
        // pairs are out and the list is cleared.
        synchronized (completedPairs) {
            for (SnapshotPair newPair : completedPairs) {
                if (newPair != null) {
                    listener.onPairReady(newPair, voiceCallId);
                }
            }

            voiceCallId = null;
            completedPairs.clear();
        }
    }

    void setVoiceCallId(@Nullable Long voiceCallId) {
        EQLog.w(TAG, "[" + simIdentifier.getSlotIndex() + "] " + "updateVoiceCallId : " + voiceCallId);
        this.voiceCallId = voiceCallId;
    }

    interface PairCallback {
        void onPairReady(@NonNull SnapshotPair pair, @Nullable Long voiceCallId);
    }
}
