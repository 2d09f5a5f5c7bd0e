/*
 * Serializes an HTTP step configuration into a two-level JSON document. The outer object carries
 * step type code 2 and a "step" object holding the shared step settings plus a "details" array.
 * Each details entry pairs a generation ordinal with that detail's own JSON text from
 * HttpStepDetailSerializer, so details are strings nested inside the document and must be parsed a
 * second time on read. Triggers, filters and GPS settings are handled by their own serializers in
 * both directions. fromJson reverses toJson and returns null when a required key is missing or has
 * the wrong type.
 */
package com.v3d.equalcore.internal.scenario.step.serializer.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.scenario.serializer.StepSerializer;
import com.v3d.equalcore.internal.task.serializer.step.GpsConfigSerializer;
import com.v3d.equalcore.internal.task.serializer.step.NetworkGenerationFilterSerializer;
import com.v3d.equalcore.internal.task.serializer.step.TriggerEventSerializer;
import com.v3d.equalcore.internal.configuration.model.scenario.step.HttpStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.http.HttpStepDetailConfig;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpStepSerializer implements StepSerializer<HttpStepConfig> {
    @NonNull
    @Override
    public String toJson(@NonNull HttpStepConfig config) {
        JSONObject jsonObject = new JSONObject();
        JSONObject stepObject = new JSONObject();
        JSONArray details  = new JSONArray();
        HttpStepDetailSerializer detailSerializer = new HttpStepDetailSerializer();
        // Each detail is stored as a nested JSON string keyed by its generation ordinal
        for (EQNetworkDetailedGeneration generation : config.getDetails().keySet()) {
            String detail = detailSerializer.toJson(config.getDetails(generation));
            // A null detail is left out of the array, so that generation does not come back after
            // a round trip.
            if (detail != null) {
                JSONObject detailObject = new JSONObject();
                try {
                    // This outer key, not the network_norm inside the detail text, becomes the map
                    // key when the step is read back.
                    detailObject.put("step_generation", generation.ordinal());
                    detailObject.put("step_detail", detail);
                    details.put(detailObject);
                } catch (JSONException exception) {
                    EQLog.w("SsmStepEntitySerializer", exception.getLocalizedMessage());
                }
            }
        }
        try {
            // 2 is the type code written for HTTP steps; fromJson here never reads it back.
            jsonObject.put("step_type", 2);
            stepObject.put("user_activity", config.isMustByPassUserActivity());
            stepObject.put("wifi_mode", config.isWiFiModeEnabled());
            stepObject.put("step_triggers", new TriggerEventSerializer().toJson(config.getTriggers()));
            stepObject.put("step_filters", new NetworkGenerationFilterSerializer().toJson(config.getFilters()));
            // The GPS output is wrapped in a JSONObject so it is embedded as a nested object,
            // which fromJson reads back with getJSONObject.
            stepObject.put("gps", new JSONObject(new GpsConfigSerializer().toJson(config.getGps())));
            stepObject.put("roaming_mode", config.getRoamingMode().ordinal());
            stepObject.put("direction", config.getDirection().ordinal());
            stepObject.put("latency_enabled", config.isLatencyEnabled());
            stepObject.put("details", details);
            jsonObject.put("step", stepObject);
        } catch (JSONException exception) {
            EQLog.w("SsmStepEntitySerializer", exception.getMessage());
        }
        // All puts share one try, so a JSONException partway through leaves the later fields, and
        // the "step" object itself, out of the returned text.
        return jsonObject.toString();
    }

    @Nullable
    @Override
    public HttpStepConfig fromJson(String source) {
        try {
            JSONObject jsonObject = new JSONObject(source);
            JSONObject stepObject = jsonObject.getJSONObject("step");
            // Every key read here is required; a missing one throws JSONException, which is logged
            // and makes the result null. Direction and roaming mode are read by ordinal, so their
            // constant order is part of the format.
            return new HttpStepConfig(stepObject.getBoolean("user_activity"),
                    stepObject.getBoolean("wifi_mode"),
                    new TriggerEventSerializer().fromJson(stepObject.getJSONArray("step_triggers")),
                    new NetworkGenerationFilterSerializer().fromJson(stepObject.getJSONArray("step_filters")),
                    new GpsConfigSerializer().fromJson(stepObject.getJSONObject("gps")),
                    EQDirection.values()[stepObject.getInt("direction")],
                    stepObject.getBoolean("latency_enabled"),
                    parseDetails(stepObject.getJSONArray("details")),
                    RoamingMode.values()[stepObject.getInt("roaming_mode")]);
        } catch (JSONException exception) {
            EQLog.w("SsmStepEntitySerializer", exception.getMessage());
        }

        return null;
    }

    @NonNull
    private HashMap<EQNetworkDetailedGeneration, HttpStepDetailConfig> parseDetails(@Nullable JSONArray detailArray) {
        // A null array yields an empty map. A later entry with the same generation replaces an
        // earlier one, and an entry without a readable generation or detail string is logged and
        // skipped. Detail text that is not valid JSON is stored as a null value, because
        // HttpStepDetailSerializer.fromJson returns null instead of throwing.
        HashMap<EQNetworkDetailedGeneration, HttpStepDetailConfig> detailConfigs = new HashMap<>();

        if (detailArray != null) {
            for (int indexDetail = 0; indexDetail < detailArray.length(); indexDetail++) {
                try {
                    detailConfigs.put(EQNetworkDetailedGeneration.values()[detailArray.getJSONObject(indexDetail).getInt("step_generation")],
                            new HttpStepDetailSerializer().fromJson(detailArray.getJSONObject(indexDetail).getString("step_detail")));
                } catch (JSONException exception) {
                    EQLog.w("SsmStepEntitySerializer", exception.getLocalizedMessage());
                }
            }
        }
        return detailConfigs;
    }
}
