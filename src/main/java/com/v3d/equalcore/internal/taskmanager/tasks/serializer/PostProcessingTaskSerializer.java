/*
 * Converts a PostProcessingTask to and from a two-key JSON object. A JSONException on reading,
 * such as a missing key, returns a default PostProcessingTask.
 */
package com.v3d.equalcore.internal.taskmanager.tasks.serializer;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.tasks.PostProcessingTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a post-processing task as JSON, for the task manager.
 */
public class PostProcessingTaskSerializer {

    @NonNull
    public PostProcessingTask deserialize(@NonNull String jsonTask) {
        try {
            JSONObject json = new JSONObject(jsonTask);
            return new PostProcessingTask(json.getBoolean("enabled"), json.getInt("task_id"));
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return new PostProcessingTask();
    }

    @NonNull
    public String serialize(@NonNull PostProcessingTask task) {
        JSONObject json = new JSONObject();
        try {
            // isActive is written under "enabled", the key that deserialize passes as the first
            // constructor argument.
            json.put("enabled", task.isActive());
            json.put("task_id", task.getTaskId());
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return json.toString();
    }
}
