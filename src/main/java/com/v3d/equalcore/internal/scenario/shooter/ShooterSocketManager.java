/*
 * Spreads one socket test over several ShooterSocketTask threads and counts their callbacks.
 * onSocketFinished raises a connected counter, while onSocketInformation stores the information
 * and raises a finished counter. When connected plus finished reaches the task count, the
 * listener's onFinish runs and every task is resumed and notified. When finished alone reaches the
 * task count, the collected informations are summarized and passed to onSocket.
 */
package com.v3d.equalcore.internal.scenario.shooter;

import android.net.TrafficStats;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;
import com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketAggregator;
import com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketInformation;
import com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketTask;
import com.v3d.equalcore.internal.scenario.step.shooter.socket.SocketTaskFactory;
import com.v3d.equalcore.internal.scenario.step.shooter.socket.SocketTaskListener;
import com.v3d.equalcore.internal.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class ShooterSocketManager implements SocketTaskListener {

    @NonNull
    private final ArrayList<ShooterSocketTask> tasks;
    @NonNull
    private final ArrayList<ShooterSocketInformation> informations;
    @NonNull
    private ShooterSocketAggregator socketResultBuilder;
    @NonNull
    private final ShooterSocketListener callback;
    /**
     * Atomic because task callbacks arrive from the task threads; this one counts onSocketFinished
     * calls.
     */
    @NonNull
    private AtomicInteger connectedCount = new AtomicInteger(0);
    /**
     * Counts onSocketInformation calls; reaching the task count triggers the summary.
     */
    @NonNull
    private AtomicInteger finishedCount = new AtomicInteger(0);

    ShooterSocketManager(@NonNull ShooterSocketListener listener, int socketCount, @NonNull String url, @NonNull EQDirection direction, long duration) {
        this.callback = listener;
        // The factory receives this manager as the listener, so every task reports back here.
        this.tasks = new SocketTaskFactory().createTasks(socketCount, direction, duration, url, this);
        this.informations = new ArrayList<>(socketCount);
        this.socketResultBuilder = new ShooterSocketAggregator();
    }

    void startTasks() {
        synchronized (tasks) {
            EQLog.i("", "Start " + tasks.size() + " sockets");

            for (ShooterSocketTask task : tasks) {
                // Each task runs on its own new thread, named with the current time.
                new Thread(task, System.currentTimeMillis() + "_MSCORE_THREAD_Socket_StartTask_").start();
            }
        }
    }

    public void stopTasks() {
        for (ShooterSocketTask shooterSocketTask : tasks) {
            // Holding the task's monitor is required to call notify on it; the thread waiting on
            // that task is woken before the task is killed.
            synchronized (shooterSocketTask) {
                EQLog.v("", "Notify thread to stop");
                shooterSocketTask.notify();

                EQLog.v("", "Going to kill task");
                shooterSocketTask.kill();
            }
        }
    }

    @Override
    public void onSocketFinished(int index) {
        EQLog.i("", "onConnected(" + index + ") : connected " + connectedCount.get() + ", finished " + finishedCount.get() + " --> " + tasks.size());
        // For example, with 3 tasks, one finished and a second connect arriving, 1 + 2 = 3
        // releases all tasks at once.
        if (finishedCount.get() + connectedCount.incrementAndGet() == tasks.size()) {
            callback.onFinish();

            for (ShooterSocketTask task : tasks) {
                task.resume();

                synchronized (task) {
                    task.notify();
                }
            }
        }
    }

    @Override
    public void onSocketInformation(int index, @NonNull ShooterSocketInformation information) {
        EQLog.i("", "onFinished(" + index + ") : finished " + finishedCount.get() + " --> " + tasks.size());
        synchronized (informations) {
            this.informations.add(information);
        }

        // For example, with 3 tasks, the third stored information triggers the summary; earlier
        // ones may still complete the connected-plus-finished release below.
        if (finishedCount.incrementAndGet() == tasks.size()) {
            //We only launch the last finish when all of the tasks have reported.
            callback.onSocket(this.socketResultBuilder.summarize(informations));
        } else if (finishedCount.get() + connectedCount.get() == tasks.size()) {
            callback.onFinish();

            for (ShooterSocketTask task : tasks) {
                task.resume();

                synchronized (task) {
                    task.notify();
                }
            }
        }
    }

    /**
     * For downloads, a single task reports its expected bytes, while several tasks read the
     * device-wide TrafficStats receive total. Uploads read this app uid's upload bytes from
     * DeviceUtils.
     */
    public long getReceivedBytes(boolean isDownload) {
        return isDownload ? tasks.size() == 1 ? tasks.get(0).getExpectedBytes() : TrafficStats.getTotalRxBytes() : DeviceUtils.getUidUploadBytes(android.os.Process.myUid());
    }
}
