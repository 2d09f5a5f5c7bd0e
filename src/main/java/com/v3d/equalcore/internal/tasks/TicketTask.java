/*
 * Holds ticket task settings: an active flag, a task id, a send-copy flag and a roaming mode, all
 * fixed at construction.
 */
package com.v3d.equalcore.internal.tasks;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.RoamingMode;

public class TicketTask implements TaskConfiguration {

    private final boolean active;
    private final int taskId;
    private final boolean sendCopy;
    private final RoamingMode roamingMode;

    public TicketTask(boolean active, int taskId, boolean sendCopy, @NonNull RoamingMode roamingMode) {
        this.active = active;
        this.taskId = taskId;
        this.sendCopy = sendCopy;
        this.roamingMode = roamingMode;
    }

    public int getTaskId() {
        return taskId;
    }

    @NonNull
    public RoamingMode getRoamingMode() {
        return roamingMode;
    }

    public boolean isSendCopy() {
        return sendCopy;
    }


    public boolean isActive() {
        return active;
    }

    /**
     * Default constructor
     */
    public TicketTask() {
        // Uses id 0 rather than the -1 that most other tasks here default to, along with inactive,
        // no copy and roaming mode OFF.
        this(false, 0, false, RoamingMode.OFF);
    }

    public String getTaskName() {
        return "TICKET_TASK";
    }
}
