/*
 * Reads and writes an ApplicationStatisticsTask as a flat JSON object of flags, integer thresholds
 * and settings, plus an array of regular expression strings. Reading requires every scalar key;
 * any JSON error returns a default task, while individual bad array entries are only logged and
 * skipped. Writing builds the regex array first and then puts each scalar under the key that
 * deserialize reads for the matching constructor argument.
 */
package com.v3d.equalcore.internal.task.serializer;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.tasks.ApplicationStatisticsTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskEntitySerializer {
    /**
     * Create a ApplicationStatisticsTask from JSONObject
     *
     * @param jsonTask the task as a JSON string
     * @return the task
     */
    @NonNull
    public ApplicationStatisticsTask deserialize(@NonNull String jsonTask) {
        try {
            JSONObject jsonObject = new JSONObject(jsonTask);
            ArrayList<String> regexps = new ArrayList<>();

            // The regexps array is required; if it is absent the outer catch returns the default
            // task.
            JSONArray jsonArray = jsonObject.getJSONArray("regexps");

            for (int i = 0; i < jsonArray.length(); i++) {
                // A per-entry try drops a single unreadable entry while keeping the others.
                try {
                    regexps.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    EQLog.w("TaskEntitySerializer", e.getLocalizedMessage());
                }
            }

            // Constructor arguments are positional, so the order of these reads must follow the
            // constructor exactly; any missing key gives the default task from the catch.
            return new ApplicationStatisticsTask(jsonObject.getBoolean("enabled"), jsonObject.getInt("task_type"), regexps,
                    jsonObject.getInt("interval"), jsonObject.getInt("monitoring_conditions"), jsonObject.getInt("volume_threshold"),
                    jsonObject.getInt("usage_threshold_in_seconds"), jsonObject.getInt("throughput_threshold"), jsonObject.getBoolean("volume_enabled"),
                    jsonObject.getBoolean("usage_enabled"), jsonObject.getBoolean("throughput_enabled"), jsonObject.getInt("campaign_id"));

        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
            return new ApplicationStatisticsTask();
        }
    }

    /**
     * Method to serialize the configuration
     */
    @NonNull
    public String serialize(@NonNull ApplicationStatisticsTask task) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Built outside the try because JSONArray.put(Object) declares no JSONException.
        for (String regex : task.getNames())
            jsonArray.put(regex);

        try {
            // Each key written here must be read by deserialize, since any missing one makes the
            // whole task fall back to the default.
            jsonObject.put("enabled", task.isActive());
            jsonObject.put("task_type", task.getTaskId());
            jsonObject.put("interval", task.getBatchSize());
            jsonObject.put("regexps", jsonArray);
            jsonObject.put("monitoring_conditions", task.getRetryCount());
            jsonObject.put("volume_threshold", task.getInterval());
            jsonObject.put("usage_threshold_in_seconds", task.getPeriod());
            jsonObject.put("throughput_threshold", task.getTimeout());
            jsonObject.put("volume_enabled", task.isEnabled());
            jsonObject.put("usage_enabled", task.isWifiOnly());
            jsonObject.put("throughput_enabled", task.isSendAll());
            jsonObject.put("campaign_id", task.getLimit());
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return jsonObject.toString();
    }
}
