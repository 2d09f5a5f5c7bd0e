/*
 * Subclass of TaskManager that adds nothing of its own: its constructor passes the context, the
 * task store and the permission checker straight to TaskManager.
 */
package com.v3d.equalcore.internal.task;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.database2.TaskManagerDatabase;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

/**
 * The name under which the kernels' task managers call the {@link TaskManager}, with their task store.
 */
public class TaskJobScheduler extends TaskManager {

    public TaskJobScheduler(@NonNull Context context, @NonNull TaskManagerDatabase taskStore, @NonNull PermissionChecker permissionChecker) {
        super(context, taskStore, permissionChecker);
    }
}
