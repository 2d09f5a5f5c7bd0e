/*
 * Converts a RatTaskConfig to and from a flat JSON object, using the same keys as the Dat
 * serializer. The GPS settings and the events go through their own serializers, and the collect
 * mode is written as its ordinal. A failed read returns a default RatTaskConfig, and a failed
 * write returns the keys put so far.
 */
package com.v3d.equalcore.internal.taskmanager.tasks.serializer;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.serializer.timebasedmonitoring.TimeBasedMonitoringMapSerializer;
import com.v3d.equalcore.internal.task.serializer.step.GpsConfigSerializer;
import com.v3d.equalcore.internal.serializer.timebasedmonitoring.RatTaskConfig;
import com.v3d.equalcore.internal.timebasedmonitoring.TbmCollectMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a time-based monitoring task as JSON, for the task manager. The collect mode is kept by its ordinal.
 */
public class RatTaskConfigSerializer {

    @NonNull
    public RatTaskConfig deserialize(@NonNull String jsonTask) {
        try {
            JSONObject json = new JSONObject(jsonTask);
            // "gps", "interval", "limit" and "collect_mode" are all required. The collect mode int
            // indexes TbmCollectMode.values(), so 0 gives RAW, and an out-of-range value throws
            // ArrayIndexOutOfBoundsException past the catch.
            return new RatTaskConfig(json.getBoolean("enabled"), json.getInt("id"),
                    new GpsConfigSerializer().fromJson(json.getJSONObject("gps")), json.getInt("interval"),
                    json.getInt("limit"), TbmCollectMode.values()[json.getInt("collect_mode")],
                    new TimeBasedMonitoringMapSerializer().fromJson(json.optJSONArray("events")));
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return new RatTaskConfig();
    }

    @NonNull
    public String serialize(@NonNull RatTaskConfig task) {
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", task.isEnabled());
            json.put("id", task.getId());
            json.put("gps", new JSONObject(new GpsConfigSerializer().toJson(task.getGpsConfiguration())));
            json.put("interval", task.getInterval());
            json.put("limit", task.getLimit());
            // The ordinal follows declaration order, so reordering TbmCollectMode changes how
            // tasks already stored are read back.
            json.put("collect_mode", task.getCollectMode().ordinal());
            json.put("events", new TimeBasedMonitoringMapSerializer().toJson(task.getEvents()));
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return json.toString();
    }
}
