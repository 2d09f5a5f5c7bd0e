/*
 * Runs one spooling pass through DataSpooler and, on any outcome reported to its listener,
 * resubmits itself to the calling scheduler, so passes repeat. The latest pass's Future is kept so
 * stop() can cancel it with interruption.
 */
package com.v3d.equalcore.internal.spooler2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.scheduling.Task2;
import com.v3d.equalcore.internal.scheduling.TaskScheduler;
import com.v3d.equalcore.internal.spooler.SpoolSendResultListener;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;

import java.util.concurrent.Future;

/**
 * Spooler implementation of a {@link Task2}
 *
 */
public class SpoolerTask implements Task2 {

  @NonNull
  private final DataSpooler spooler;
  @Nullable
  private Future<?> pendingTask;

  public SpoolerTask(@NonNull DataSpooler spooler) {
    this.spooler = spooler;
  }

  @Override
  public void executeTask(final TaskScheduler scheduler) {
    // A pass that reports nothing, such as a null endpoint or a cancelled task, is not
    // rescheduled.
    pendingTask = spooler.scheduleSpooling(new SpoolSendResultListener() {
      @Override
      public void onTechnicalError(EQTechnicalException e) {
        scheduler.submit(SpoolerTask.this);
      }

      @Override
      public void onNoDataToSend() {
        scheduler.submit(SpoolerTask.this);
      }

      @Override
      public void onSuccess() {
        scheduler.submit(SpoolerTask.this);
      }

      @Override
      public void onFunctionalError(EQFunctionalException e) {
        scheduler.submit(SpoolerTask.this);
      }
    });
  }

  @Override
  public void stop() {
    // A single read keeps the null check and cancel on the same reference.
    Future<?> task = pendingTask;
    if (task != null) {
      task.cancel(true);
    }
  }
}
