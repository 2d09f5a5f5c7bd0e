/*
 * Converts a ping step config to and from JSON. The outer object holds the type code and a nested
 * "step" object. The nested object holds the common user-activity, Wi-Fi, trigger, filter, GPS and
 * roaming fields plus the target URL and timeout. Triggers, filters and GPS go through their own
 * serializers, and fromJson rebuilds the config from the same keys.
 */
package com.v3d.equalcore.internal.scenario.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PingStepConfig;
import com.v3d.equalcore.internal.task.serializer.step.GpsConfigSerializer;
import com.v3d.equalcore.internal.task.serializer.step.NetworkGenerationFilterSerializer;
import com.v3d.equalcore.internal.task.serializer.step.TriggerEventSerializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ping step json serializer.
 */
public class PingStepSerializer implements StepSerializer<PingStepConfig> {

    @NonNull
    @Override
    public String toJson(@NonNull PingStepConfig step) {

        JSONObject entity = new JSONObject();
        JSONObject stepEntity = new JSONObject();
        try {
            // The type code sits outside "step", and fromJson does not read it.
            entity.put("step_type", 8);
            stepEntity.put("user_activity", step.isMustByPassUserActivity());
            stepEntity.put("wifi_mode", step.isWiFiModeEnabled());
            stepEntity.put("step_triggers", new TriggerEventSerializer().toJson(step.getTriggers()));
            // fromJson reads this key back with getJSONArray, so the round trip relies on the
            // filter serializer producing a JSON array.
            stepEntity.put("step_filters", new NetworkGenerationFilterSerializer().toJson(step.getFilters()));
            // The GPS string is parsed so that it nests as an object, which getJSONObject("gps")
            // in fromJson requires.
            stepEntity.put("gps", new JSONObject(new GpsConfigSerializer().toJson(step.getGps())));
            stepEntity.put("url", step.getUrl());
            // Read back with getInt, so the timeout must fit an int.
            stepEntity.put("timeout", step.getTimeout());

            // Stored as an ordinal, so the order of RoamingMode constants defines the stored
            // values.
            stepEntity.put("roaming_mode", step.getRoamingMode().ordinal());

            entity.put("step", stepEntity);
        } catch (JSONException e) {
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }
        // On a JSONException the entity built so far is still returned.
        return entity.toString();
    }

    @Nullable
    @Override
    public PingStepConfig fromJson(String data) {

        JSONObject entity;
        try {
            // Only the nested "step" object is used to rebuild the config.
            entity = new JSONObject(data).getJSONObject("step");
            // Arguments are positional and must match PingStepConfig's constructor order. An
            // out-of-range roaming ordinal throws an uncaught ArrayIndexOutOfBoundsException.
            return new PingStepConfig(entity.getBoolean("user_activity"),
                    entity.getBoolean("wifi_mode"),
                    new TriggerEventSerializer().fromJson(entity.getJSONArray("step_triggers")),
                    new NetworkGenerationFilterSerializer().fromJson(entity.getJSONArray("step_filters")),
                    new GpsConfigSerializer().fromJson(entity.getJSONObject("gps")),
                    entity.getString("url"),
                    entity.getInt("timeout"),
                    RoamingMode.values()[entity.getInt("roaming_mode")]);

        } catch (JSONException e) {
            // Any missing or wrong-typed key leads here, and the method returns null.
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }

        return null;
    }
}
