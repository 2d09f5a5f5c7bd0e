/*
 * Converts an SMS step config to and from JSON. The outer object holds the type code and a nested
 * "step" object. The nested object holds the common user-activity, Wi-Fi, trigger, filter, GPS and
 * roaming fields plus the phone number, message content and timeout. Triggers, filters and GPS go
 * through their own serializers, and fromJson reads the same keys back into an SmsStepConfig.
 */
package com.v3d.equalcore.internal.scenario.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.model.scenario.step.SmsStepConfig;
import com.v3d.equalcore.internal.task.serializer.step.GpsConfigSerializer;
import com.v3d.equalcore.internal.task.serializer.step.NetworkGenerationFilterSerializer;
import com.v3d.equalcore.internal.task.serializer.step.TriggerEventSerializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMS step json serializer.
 */
public class SmsStepSerializer implements StepSerializer<SmsStepConfig> {

    @NonNull
    @Override
    public String toJson(@NonNull SmsStepConfig step) {

        JSONObject entity = new JSONObject();
        JSONObject stepEntity = new JSONObject();
        try {
            // The type code is written outside "step", and fromJson ignores it.
            entity.put("step_type", 9);
            stepEntity.put("user_activity", step.isMustByPassUserActivity());
            stepEntity.put("wifi_mode", step.isWiFiModeEnabled());
            stepEntity.put("step_triggers", new TriggerEventSerializer().toJson(step.getTriggers()));
            stepEntity.put("step_filters", new NetworkGenerationFilterSerializer().toJson(step.getFilters()));
            // Parsing the GPS string nests it as a JSON object, as getJSONObject("gps") expects.
            stepEntity.put("gps", new JSONObject(new GpsConfigSerializer().toJson(step.getGps())));
            // The key is "phone_number" although the getter is getNumber, and fromJson must use
            // the same key. On Android a null value removes the key, which would make the later
            // getString throw.
            stepEntity.put("phone_number", step.getNumber());
            stepEntity.put("content", step.getContent());
            // Read back with getInt, so it must stay an integer.
            stepEntity.put("timeout", step.getTimeout());

            // Roaming mode is kept as an ordinal, so reordering RoamingMode changes stored
            // meaning.
            stepEntity.put("roaming_mode", step.getRoamingMode().ordinal());

            entity.put("step", stepEntity);
        } catch (JSONException e) {
            // The entity is still returned with whatever was put before the failure.
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }

        return entity.toString();
    }

    @Nullable
    @Override
    public SmsStepConfig fromJson(String data) {

        JSONObject entity;
        try {
            // The outer "step_type" is not checked; only the nested object is read.
            entity = new JSONObject(data).getJSONObject("step");

            // Arguments are positional in SmsStepConfig's order. An out-of-range roaming ordinal
            // throws ArrayIndexOutOfBoundsException, which is not caught.
            return new SmsStepConfig(entity.getBoolean("user_activity"),
                    entity.getBoolean("wifi_mode"),
                    new TriggerEventSerializer().fromJson(entity.getJSONArray("step_triggers")),
                    new NetworkGenerationFilterSerializer().fromJson(entity.getJSONArray("step_filters")),
                    new GpsConfigSerializer().fromJson(entity.getJSONObject("gps")),
                    entity.getString("phone_number"),
                    entity.getString("content"),
                    entity.getInt("timeout"),
                    RoamingMode.values()[entity.getInt("roaming_mode")]);

        } catch (JSONException e) {
            // Missing keys, wrong types or bad input all end here, and null is returned.
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }

        return null;
    }
}
