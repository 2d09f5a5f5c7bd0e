/*
 * Converts a voice step config to and from JSON. The outer object holds the type code and a nested
 * "step" object. The nested object holds the common user-activity, Wi-Fi, trigger, filter, GPS and
 * roaming fields plus the phone number, the "slm_enable" flag, the timeout and the
 * "extra_time_slm_voice_computation" value. Triggers, filters and GPS go through their own
 * serializers, and fromJson reads each key back by name.
 */
package com.v3d.equalcore.internal.scenario.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.model.scenario.step.VoiceStepConfig;
import com.v3d.equalcore.internal.task.serializer.step.GpsConfigSerializer;
import com.v3d.equalcore.internal.task.serializer.step.NetworkGenerationFilterSerializer;
import com.v3d.equalcore.internal.task.serializer.step.TriggerEventSerializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice step json serializer.
 */
public class VoiceStepSerializer implements StepSerializer<VoiceStepConfig> {

    @NonNull
    @Override
    public String toJson(@NonNull VoiceStepConfig step) {

        JSONObject entity = new JSONObject();
        JSONObject stepEntity = new JSONObject();
        try {
            // The type code is written outside "step" and is not read by fromJson.
            entity.put("step_type", 11);

            stepEntity.put("user_activity", step.isMustByPassUserActivity());
            stepEntity.put("wifi_mode", step.isWiFiModeEnabled());
            stepEntity.put("step_triggers", new TriggerEventSerializer().toJson(step.getTriggers()));
            stepEntity.put("step_filters", new NetworkGenerationFilterSerializer().toJson(step.getFilters()));
            // Parsing the GPS string nests it as an object, which getJSONObject("gps") needs.
            stepEntity.put("gps", new JSONObject(new GpsConfigSerializer().toJson(step.getGps())));
            stepEntity.put("phone_number", step.getPhoneNumber());
            // Read back with getInt, so it must stay an integer value.
            stepEntity.put("extra_time_slm_voice_computation", step.getExtraTimeSlmVoiceComputation());
            stepEntity.put("timeout", step.getTimeOut());
            // Read back with getBoolean under the same key.
            stepEntity.put("slm_enable", step.isSlmEnable());

            // Stored as an ordinal, so the order of RoamingMode constants matters.
            stepEntity.put("roaming_mode", step.getRoamingMode().ordinal());

            entity.put("step", stepEntity);
        } catch (JSONException e) {
            // The entity built before the failure is still returned below.
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }

        return entity.toString();
    }

    @Nullable
    @Override
    public VoiceStepConfig fromJson(String data) {

        JSONObject entity;
        try {
            // Only the nested "step" object is used.
            entity = new JSONObject(data).getJSONObject("step");
            // The constructor takes slm_enable before the phone number, and timeout before the
            // extra time, which differs from the write order above. This is harmless because
            // values are fetched by key. Swapping the two int arguments here would still compile,
            // though. An out-of-range roaming ordinal throws an uncaught
            // ArrayIndexOutOfBoundsException.
            return new VoiceStepConfig(entity.getBoolean("user_activity"),
                    entity.getBoolean("wifi_mode"),
                    new TriggerEventSerializer().fromJson(entity.getJSONArray("step_triggers")),
                    new NetworkGenerationFilterSerializer().fromJson(entity.getJSONArray("step_filters")),
                    new GpsConfigSerializer().fromJson(entity.getJSONObject("gps")),
                    entity.getBoolean("slm_enable"),
                    entity.getString("phone_number"),
                    entity.getInt("timeout"),
                    entity.getInt("extra_time_slm_voice_computation"),
                    RoamingMode.values()[entity.getInt("roaming_mode")]);

        } catch (JSONException e) {
            // Any missing or wrong-typed key, or bad input, ends here, and null is returned.
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }

        return null;
    }
}
