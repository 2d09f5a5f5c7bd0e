/*
 * Writes a TransitionTask through TaskEntitySerializer2 as the ConfigurationUpdateTask it extends.
 * On reading, it builds a TransitionTask by copying every field of the parsed
 * ConfigurationUpdateTask into the TransitionTask constructor.
 */
package com.v3d.equalcore.internal.taskmanager.tasks.serializer;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.task.serializer.TaskEntitySerializer2;
import com.v3d.equalcore.internal.tasks.ConfigurationUpdateTask;
import com.v3d.equalcore.internal.tasks.TransitionTask;

/**
 * Stores a transition task as JSON, for the task manager, in the form of the configuration update
 * task that it extends.
 */
public class TransitionTaskSerializer {

    private final TaskEntitySerializer2 serializer = new TaskEntitySerializer2();

    @NonNull
    public TransitionTask deserialize(@NonNull String jsonTask) {
        ConfigurationUpdateTask c = serializer.fromJson(jsonTask);
        // A null config URL is taken as an unusable parse, so it gives a default TransitionTask
        // instead of copying empty fields.
        if (c.getConfigUrl() == null) {
            return new TransitionTask();
        }
        return new TransitionTask(c.isActive(), c.getTaskId(), c.getConfigKey(), c.getConfigUrl(), c.getEntries(),
                c.getTimestamp(), c.getVersion(), c.getRevision(), c.isForce(), c.isPersisted(), c.isVerbose(),
                c.getRetryLimit(), c.getClusterStatus(), c.getPriority(), c.getRoamingMode());
    }

    @NonNull
    public String serialize(@NonNull TransitionTask task) {
        return serializer.toJson(task);
    }
}
