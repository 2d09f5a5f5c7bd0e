/*
 * Reads and writes a HandsFreeTask as a flat JSON object with two flags and four integers. Any
 * JSON error during reading is logged and a default HandsFreeTask is returned, so callers always
 * get a task. serialize writes each field under the key that deserialize reads for the same
 * constructor position.
 */
package com.v3d.equalcore.internal.task.serializer;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.tasks.HandsFreeTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TechnoTaskSerializer {
    /**
     * Create a HandsFreeTask from JSONObject
     *
     * @param jsonTask the task as a JSON string
     * @return the task
     */
    @NonNull
    public HandsFreeTask deserialize(@NonNull String jsonTask) {
        try {
            JSONObject jsonObject = new JSONObject(jsonTask);

            // Arguments are positional, so the read order must follow the constructor; a missing
            // or mistyped key leads to the default task.
            return new HandsFreeTask(jsonObject.getBoolean("enabled"),
                    jsonObject.getBoolean("ssm_only_enabled"),
                    jsonObject.getInt("task_type"),
                    jsonObject.getInt("interval"),
                    jsonObject.getInt("techno_detail"),
                    jsonObject.getInt("usage_duration"));
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        // Reached only after a JSON error, since the try block returns on success.
        return new HandsFreeTask();
    }

    /**
     * Method to serialize the configuration
     */
    @NonNull
    public String serialize(@NonNull HandsFreeTask task) {
        JSONObject jsonObject = new JSONObject();

        try {
            // Each key written here must match a key read by deserialize, or the round trip ends
            // in the default task.
            jsonObject.put("enabled", task.isEnabled());
            jsonObject.put("ssm_only_enabled", task.isMuted());
            jsonObject.put("task_type", task.getTaskId());
            jsonObject.put("interval", task.getDuration());
            jsonObject.put("techno_detail", task.getVolume());
            jsonObject.put("usage_duration", task.getThreshold());
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return jsonObject.toString();
    }
}
