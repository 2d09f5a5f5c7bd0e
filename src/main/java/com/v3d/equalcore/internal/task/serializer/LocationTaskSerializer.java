/*
 * Reads and writes a BootTask as a flat JSON object holding a location switch, an interval, a
 * nested GPS configuration and a battery-protection flag. Deserializing never fails outward: any
 * JSON error is logged and a default BootTask is returned instead. The GPS part is delegated to
 * GpsConfigSerializer in both directions.
 */
package com.v3d.equalcore.internal.task.serializer;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.tasks.BootTask;
import com.v3d.equalcore.internal.task.serializer.step.GpsConfigSerializer;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationTaskSerializer {
    /**
     * Create a LocationTask from Json
     *
     * @param jsonTask the task as a JSON string
     * @return the task
     */
    @NonNull
    public BootTask deserialize(@NonNull String jsonTask) {
        try {
            JSONObject jsonObject = new JSONObject(jsonTask);

            // Every key is required; if one is missing or has the wrong type, the catch runs and
            // the default task from the end of the method is returned.
            return new BootTask(jsonObject.getBoolean("location_enabled"),
                    jsonObject.getInt("interval"),
                    new GpsConfigSerializer().fromJson(jsonObject.getString("gps")),
                    jsonObject.getBoolean("battery_protection_enabled"));
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }

        return new BootTask();
    }

    /**
     * Method to serialize the configuration
     */
    @NonNull
    public String serialize(@NonNull BootTask task) {
        JSONObject jsonSmtpTask = new JSONObject();
        try {
            // Each key here must match a key read by deserialize, or the round trip falls back to
            // the default task.
            jsonSmtpTask.put("location_enabled", task.isActive());
            jsonSmtpTask.put("interval", task.getTaskId());
            jsonSmtpTask.put("gps", new GpsConfigSerializer().toJson(task.getGpsConfiguration()));
            jsonSmtpTask.put("battery_protection_enabled", task.isRepeat());

        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getLocalizedMessage());
        }
        return jsonSmtpTask.toString();
    }
}
