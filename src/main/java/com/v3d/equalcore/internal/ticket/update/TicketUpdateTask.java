/*
 * Runs a connectivity-checked ticket update, resubmits itself to the scheduler whenever that
 * update delivers a result, and cancels the pending update on stop.
 */
package com.v3d.equalcore.internal.ticket.update;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.scheduling.Task2;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;

import java.util.List;
import java.util.concurrent.Future;

/** Update ticket manager task */
public class TicketUpdateTask implements Task2 {

    @NonNull private final TicketUpdater ticketUpdater;
    @Nullable private Future<?> pendingTask;

    public TicketUpdateTask(@NonNull TicketUpdater ticketUpdater) {
        this.ticketUpdater = ticketUpdater;
    }

    @Override
    public void executeTask(@NonNull final TaskScheduler taskScheduler) {
        // Null when TicketUpdater submits no task. If the connectivity check fails without an
        // exception, no callback fires and the task is not resubmitted.
        pendingTask = ticketUpdater.requestUpdate(false, list -> deliverResult(taskScheduler, list));
    }

    /**
     * The list is ignored; only completion triggers the resubmission.
     */
    private void deliverResult(TaskScheduler taskScheduler, List list) {
        taskScheduler.submit(this);
    }

    @Override
    public void stop() {
        // Copies the field locally so the null check and cancel act on the same reference.
        final Future<?> localTask = pendingTask;
        if (localTask != null) {
            localTask.cancel(true);
        }
    }
}
