/*
 * Holds message task settings: an active flag, a retry flag, a task id, a send-receipt flag and a
 * roaming mode, all fixed at construction.
 */
package com.v3d.equalcore.internal.tasks;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.RoamingMode;

public class MessageTask implements TaskConfiguration {

    private final boolean active;
    private final int taskId;
    private final boolean sendReceipt;
    private final boolean retry;
    @NonNull
    private final RoamingMode roamingMode;

    /**
     * The argument order differs from the field order: retry comes second and the task id third,
     * so callers must pass them in that order.
     */
    public MessageTask(boolean active, boolean retry, int taskId, boolean sendReceipt, @NonNull RoamingMode roamingMode) {
        this.active = active;
        this.taskId = taskId;
        this.sendReceipt = sendReceipt;
        this.retry = retry;
        this.roamingMode = roamingMode;
    }

    public int getTaskId() {
        return taskId;
    }

    @NonNull
    public RoamingMode getRoamingMode() {
        return roamingMode;
    }

    public boolean isSendReceipt() {
        return sendReceipt;
    }

    public boolean isActive() {
    	return active;
    }
    
    public boolean isRetry() {
    	return retry;
    }
    /**
     * Default constructor
     */
    public MessageTask() {
        // The defaults are inactive, no retry, id -1, no receipt and roaming mode OFF.
        this(false, false, -1, false, RoamingMode.OFF);
    }

    public String getTaskName() {
        return "MESSAGE_TASK";
    }
}
