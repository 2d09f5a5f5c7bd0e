/*
 * Mixin that gives anything supplying an ActivityManager helpers over the app's own tasks.
 */
package com.misarel.mx.android.environmentUtil;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

import com.misarel.mx.java.IterableOps;

import java.util.ArrayList;

public interface ActivityManagerExtensions {
    ActivityManager am();

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    default ArrayList<ActivityManager.RecentTaskInfo> getAppTaskInfoList() {
        // getAppTasks exists from API 21; each AppTask maps to its RecentTaskInfo.
        return IterableOps.convert(am().getAppTasks(), task -> task.getTaskInfo());
    }

    /**
     * True when at least one task has an id other than -1.
     */
    default boolean hasAliveTasks() {
        // a task id of -1 means the task is not running
        return IterableOps.countFrom(getAppTaskInfoList(), task -> task.id != -1) > 0;
    }
}
