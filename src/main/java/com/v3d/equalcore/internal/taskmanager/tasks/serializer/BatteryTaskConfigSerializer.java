/*
 * Converts a BatteryTaskConfig to and from a flat JSON object, handing the GPS settings and the
 * event map to their own serializers. A JSONException while reading yields a default
 * BatteryTaskConfig. A JSONException while writing yields only the keys put before it.
 */
package com.v3d.equalcore.internal.taskmanager.tasks.serializer;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.serializer.timebasedmonitoring.TimeBasedMonitoringMapSerializer;
import com.v3d.equalcore.internal.task.serializer.step.GpsConfigSerializer;
import com.v3d.equalcore.internal.serializer.timebasedmonitoring.BatteryTaskConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the battery monitoring task as JSON, for the task manager.
 */
public class BatteryTaskConfigSerializer {

    @NonNull
    public BatteryTaskConfig deserialize(@NonNull String jsonTask) {
        try {
            JSONObject json = new JSONObject(jsonTask);
            // Every key except "events" is required, and a missing one falls through to the
            // default config. An absent "events" reaches the map serializer as null.
            return new BatteryTaskConfig(json.getBoolean("enabled"), json.getInt("id"),
                    new GpsConfigSerializer().fromJson(json.getJSONObject("gps")), json.getInt("interval"),
                    new TimeBasedMonitoringMapSerializer().fromJson(json.optJSONArray("events")));
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return new BatteryTaskConfig();
    }

    @NonNull
    public String serialize(@NonNull BatteryTaskConfig task) {
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", task.isEnabled());
            json.put("id", task.getId());
            // Wrapped in a JSONObject so that "gps" holds a nested object, which deserialize reads
            // back with getJSONObject.
            json.put("gps", new JSONObject(new GpsConfigSerializer().toJson(task.getGpsConfiguration())));
            json.put("interval", task.getInterval());
            json.put("events", new TimeBasedMonitoringMapSerializer().toJson(task.getEvents()));
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return json.toString();
    }
}
