/*
 * Repeats a non-forced message fetch by resubmitting itself to the scheduler from every listener
 * callback until stop is called. The stopped and resubmitted flags, guarded by this object's lock,
 * drop a run that was already queued when stop was called.
 */
package com.v3d.equalcore.internal.n.messages;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.message.EQMessage;
import com.v3d.equalcore.internal.comlink.ComlinkMessageListener;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.scheduling.Task2;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Task to fetch messages from the back end
 */
public class MessageFetchTask implements Task2 {

    @NonNull
    private final ComlinkMessageService messageService;


    @Nullable
    private Future<?> future;

    private boolean stopped;

    private boolean resubmitted;

    public MessageFetchTask(@NonNull ComlinkMessageService messageService) {
        this.messageService = messageService;
    }

    @Override
    public void executeTask(TaskScheduler scheduler) {
        synchronized (this) {
            // Example: a fetch completes, resubmit sets resubmitted and queues the task, then stop
            // sets stopped. The queued run sees both flags true, clears resubmitted and returns
            // without fetching.
            if (stopped && resubmitted) {
                resubmitted = false;
                return;
            }
            stopped = false;
            resubmitted = false;
        }
        // The chain goes on only through these callbacks. A fetch that calls none of them, as
        // after a failed connectivity check, ends it.
        this.future = messageService.fetchMessages(false, new ComlinkMessageListener() {
            @Override
            public void onFunctionalError(EQFunctionalException e) {
                resubmit(scheduler);
            }

            @Override
            public void onMessagesReceived(List<EQMessage> messages) {
                resubmit(scheduler);
            }

            @Override
            public void onNoNewMessages() {
                resubmit(scheduler);
            }

            @Override
            public void onTechnicalError(EQTechnicalException e) {
                resubmit(scheduler);
            }
        });
    }

    private void resubmit(TaskScheduler scheduler) {
        synchronized (this) {
            if (stopped) {
                return;
            }
            resubmitted = true;
        }
        scheduler.submit(this);
    }

    @Override
    public void stop() {
        synchronized (this) {
            stopped = true;
        }
        // Cancels the latest fetch with interruption; a run that is already queued is dropped by
        // the flags instead.
        if (future != null) {
            future.cancel(true);
        }
    }
}
