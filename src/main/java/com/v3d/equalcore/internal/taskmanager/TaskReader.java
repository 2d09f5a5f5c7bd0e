/*
 * Read-side wrapper that finds the task a job should run at a given time through
 * TaskManagerDatabase.findTaskByCriteria.
 */
package com.v3d.equalcore.internal.taskmanager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.database2.TaskManagerDatabase;
import com.v3d.equalcore.internal.task.Task;

class TaskReader {

    @NonNull
    private final TaskManagerDatabase taskStore;

    TaskReader(@NonNull TaskManagerDatabase taskStore) {
        this.taskStore = taskStore;
    }

    @Nullable
    public Task peekTask(long delay, int jobId) {
        return taskStore.findTaskByCriteria(delay, jobId);
    }
}
