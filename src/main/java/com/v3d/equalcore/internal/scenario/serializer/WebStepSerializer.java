/*
 * Converts a web step config to and from JSON. The outer object holds the type code and a nested
 * "step" object. The nested object holds the common user-activity, Wi-Fi, trigger, filter, GPS and
 * roaming fields plus the URL and timeout. Triggers, filters and GPS go through their own
 * serializers, and fromJson rebuilds a WebStepConfig from the same keys.
 */
package com.v3d.equalcore.internal.scenario.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.model.scenario.step.WebStepConfig;
import com.v3d.equalcore.internal.task.serializer.step.GpsConfigSerializer;
import com.v3d.equalcore.internal.task.serializer.step.NetworkGenerationFilterSerializer;
import com.v3d.equalcore.internal.task.serializer.step.TriggerEventSerializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web step json serializer.
 */
public class WebStepSerializer implements StepSerializer<WebStepConfig> {

    @NonNull
    @Override
    public String toJson(@NonNull WebStepConfig step) {

        JSONObject entity = new JSONObject();
        JSONObject stepEntity = new JSONObject();
        try {
            // The type code is placed outside "step", and fromJson does not read it.
            entity.put("step_type", 12);

            stepEntity.put("user_activity", step.isMustByPassUserActivity());
            stepEntity.put("wifi_mode", step.isWiFiModeEnabled());
            // fromJson reads this back with getJSONArray, so the round trip relies on the trigger
            // serializer producing a JSON array.
            stepEntity.put("step_triggers", new TriggerEventSerializer().toJson(step.getTriggers()));
            stepEntity.put("step_filters", new NetworkGenerationFilterSerializer().toJson(step.getFilters()));
            // The GPS serializer's string is parsed so it nests as an object, as
            // getJSONObject("gps") requires.
            stepEntity.put("gps", new JSONObject(new GpsConfigSerializer().toJson(step.getGps())));
            stepEntity.put("url", step.getUrl());
            // The getter is getTimeOut, but the key is "timeout", which fromJson reads with
            // getInt.
            stepEntity.put("timeout", step.getTimeOut());

            // Stored as the enum ordinal, so reordering RoamingMode changes stored meaning.
            stepEntity.put("roaming_mode", step.getRoamingMode().ordinal());

            entity.put("step", stepEntity);
        } catch (JSONException e) {
            // The partly built entity is still returned after this.
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }

        return entity.toString();
    }

    @Nullable
    @Override
    public WebStepConfig fromJson(String data) {

        JSONObject entity;
        try {
            // Only the nested "step" object is read back.
            entity = new JSONObject(data).getJSONObject("step");

            // Arguments are positional and must follow WebStepConfig's constructor order. An
            // out-of-range roaming ordinal throws ArrayIndexOutOfBoundsException, which is not
            // caught.
            return new WebStepConfig(entity.getBoolean("user_activity"),
                    entity.getBoolean("wifi_mode"),
                    new TriggerEventSerializer().fromJson(entity.getJSONArray("step_triggers")),
                    new NetworkGenerationFilterSerializer().fromJson(entity.getJSONArray("step_filters")),
                    new GpsConfigSerializer().fromJson(entity.getJSONObject("gps")),
                    entity.getString("url"),
                    entity.getInt("timeout"),
                    RoamingMode.values()[entity.getInt("roaming_mode")]);

        } catch (JSONException e) {
            // A missing key, wrong type or unparsable string leads here, and the method returns
            // null.
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }

        return null;
    }
}
