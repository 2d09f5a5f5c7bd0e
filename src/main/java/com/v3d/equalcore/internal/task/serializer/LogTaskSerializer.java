/*
 * Reads and writes a LogsTask as a JSON object with an enabled flag, an interval, a level and an
 * optional upload URL. The URL is parsed separately so that a missing or malformed address does
 * not prevent the rest of the task from loading. Any other JSON error yields a default LogsTask.
 */
package com.v3d.equalcore.internal.task.serializer;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.tasks.LogsTask;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LogTaskSerializer {
    /**
     * Create a LogsTask from Json
     *
     * @param jsonTask the task as a JSON string
     * @return the task
     */
    @NonNull
    public LogsTask deserialize(@NonNull String jsonTask) {
        try {
            JSONObject jsonObject = new JSONObject(jsonTask);
            URL logUrl = null;

            // Missing log_url or a malformed address is swallowed here, leaving logUrl null while
            // the task is still built from the other fields.
            try {
                logUrl = new URL(jsonObject.getString("log_url"));
            } catch (MalformedURLException | JSONException ignored) {

            }

            // enabled, interval and level are required; any of them missing sends control to the
            // outer catch and the default task.
            return new LogsTask(jsonObject.getBoolean("enabled"), jsonObject.getInt("interval"),
                    jsonObject.getInt("level"), logUrl);

        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }

        return new LogsTask();
    }

    /**
     * Method to serialize the configuration
     */
    @NonNull
    public String serialize(@NonNull LogsTask task) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("enabled", task.isActive());
            jsonObject.put("interval", task.getTaskId());
            jsonObject.put("level", task.getSizeLimit());
            // Putting a null URL leaves log_url out of the JSON, which deserialize then reads as a
            // null URL.
            jsonObject.put("log_url", task.getUploadUrl());
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return jsonObject.toString();
    }
}
