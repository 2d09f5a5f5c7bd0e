/*
 * Converts a ReverseGeocodingTask to and from a flat JSON object, with its roaming mode stored as
 * an int. All five keys are required when reading, and a JSONException from any of them gives a
 * default ReverseGeocodingTask.
 */
package com.v3d.equalcore.internal.taskmanager.tasks.serializer;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.tasks.ReverseGeocodingTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a reverse geocoding task as JSON, for the task manager. The roaming mode is kept by its ordinal.
 */
public class ReverseGeocodingTaskSerializer {

    @NonNull
    public ReverseGeocodingTask deserialize(@NonNull String jsonTask) {
        try {
            JSONObject json = new JSONObject(jsonTask);
            // getLong keeps the full range of the timestamp. The roaming int indexes
            // RoamingMode.values(), and an index outside it throws ArrayIndexOutOfBoundsException,
            // which is not caught here.
            return new ReverseGeocodingTask(json.getBoolean("enabled"), json.getLong("timestamp"), json.getInt("task_id"),
                    json.getBoolean("cached"), RoamingMode.values()[json.getInt("roaming_mode")]);
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return new ReverseGeocodingTask();
    }

    @NonNull
    public String serialize(@NonNull ReverseGeocodingTask task) {
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", task.isActive());
            json.put("timestamp", task.getTimestamp());
            json.put("task_id", task.getTaskId());
            json.put("cached", task.isCached());
            // Reordering RoamingMode's constants would change which mode each stored ordinal maps
            // to.
            json.put("roaming_mode", task.getRoamingMode().ordinal());
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return json.toString();
    }
}
