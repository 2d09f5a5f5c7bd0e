/*
 * Converts a ConfigurationUpdateTask to and from a JSON string, with its ReportBatch entries
 * stored as a nested "transitions" array that TransitionSerializer handles one element at a time.
 * fromJson looks up each scalar key by name and falls back to a default-constructed task when a
 * key is missing or mistyped or the portal URL is malformed, so callers always receive a non-null
 * task. Both methods share the key names, and the two enum fields are stored as ordinals, so both
 * directions must change together.
 */
package com.v3d.equalcore.internal.task.serializer;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.report.batch.ReportBatch;
import com.v3d.equalcore.internal.tasks.ConfigurationUpdateTask;
import com.v3d.equalcore.internal.task.serializer.step.TransitionSerializer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskEntitySerializer2 {

    @NonNull
    public ConfigurationUpdateTask fromJson(@NonNull String value) {
        try {
            JSONObject json = new JSONObject(value);
            List<ReportBatch> transitions = new ArrayList<>();
            // "transitions" is optional: when it is absent or not an array, the task is built with
            // an empty list instead of the parse failing.
            if (json.has("transitions") && json.get("transitions") instanceof JSONArray) {
                JSONArray transArray = (JSONArray) json.get("transitions");

                for (int i = 0; i < transArray.length(); i++) {
                    // getJSONObject throws if an element is not an object, which ends the whole
                    // parse and yields the default task.
                    JSONObject traceRecord = transArray.getJSONObject(i);
                    transitions.add(new TransitionSerializer().fromJson(traceRecord));
                }
            }

            // Both enums are read by ordinal and index values() directly; for example, a stored
            // cluster_status of 2 selects the third ClusterStatus constant, so reordering either
            // enum changes what stored data decodes to.
            return new ConfigurationUpdateTask(
                    json.getBoolean("enabled"),
                    json.getInt("interval"),
                    json.getString("folder"),
                    new URL(json.getString("portal_url")),
                    transitions,
                    json.getInt("version"),
                    json.getInt("scenario_id"),
                    json.getInt("log_level"),
                    json.getBoolean("license_active"),
                    json.getBoolean("force_http"),
                    json.getBoolean("wifi_only"),
                    json.getInt("group_id"),
                    ClusterStatus.values()[json.getInt("cluster_status")],
                    json.getInt("default_configuration_version"),
                    RoamingMode.values()[json.getInt("roaming_mode")]);
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        } catch (MalformedURLException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        // Reached only after one of the two catches has logged the failure; no partly read values
        // survive into the returned task.
        return new ConfigurationUpdateTask();
    }

    @NonNull
    public String toJson(@NonNull ConfigurationUpdateTask taskEntity) {
        // If a put throws, the keys written before it stay in the object and that partial object
        // is still returned as a string.
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", taskEntity.isActive());
            json.put("interval", taskEntity.getTaskId());
            json.put("folder", taskEntity.getConfigKey());
            json.put("portal_url", taskEntity.getConfigUrl().toExternalForm());
            // replaced below by the serialized transitions
            json.put("transitions", taskEntity.getEntries());
            json.put("version", taskEntity.getTimestamp());
            json.put("scenario_id", taskEntity.getVersion());
            json.put("log_level", taskEntity.getRevision());
            json.put("license_active", taskEntity.isForce());
            json.put("force_http", taskEntity.isPersisted());
            json.put("wifi_only", taskEntity.isVerbose());
            json.put("group_id", taskEntity.getRetryLimit());
            json.put("cluster_status", taskEntity.getClusterStatus().ordinal());
            json.put("default_configuration_version", taskEntity.getPriority());
            json.put("roaming_mode", taskEntity.getRoamingMode().ordinal());
            // Each element is the object TransitionSerializer.toJson returns, added in list order,
            // so fromJson rebuilds the list in the same order.
            JSONArray transArray = new JSONArray();
            for (ReportBatch trans : taskEntity.getEntries()) {
                transArray.put(new TransitionSerializer().toJson(trans));
            }
            json.put("transitions", transArray);
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return json.toString();
    }
}
