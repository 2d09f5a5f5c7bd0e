/*
 * Converts a video step config to and from JSON. The outer object holds the type code and a nested
 * "step" object. The nested object holds the common user-activity, Wi-Fi, trigger, filter, GPS and
 * roaming fields plus the video provider, video id, timeout and latency flag. Two enums, provider
 * and roaming mode, are stored as ordinals and restored by indexing their values() arrays.
 * Triggers, filters and GPS go through their own serializers.
 */
package com.v3d.equalcore.internal.scenario.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickVideoStepDetail;
import com.v3d.equalcore.internal.configuration.model.scenario.step.VideoStepConfig;
import com.v3d.equalcore.internal.task.serializer.step.GpsConfigSerializer;
import com.v3d.equalcore.internal.task.serializer.step.NetworkGenerationFilterSerializer;
import com.v3d.equalcore.internal.task.serializer.step.TriggerEventSerializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video step json serializer.
 */
public class VideoStepSerializer implements StepSerializer<VideoStepConfig> {

    @NonNull
    @Override
    public String toJson(@NonNull VideoStepConfig step) {

        JSONObject entity = new JSONObject();
        JSONObject stepEntity = new JSONObject();
        try {
            // The type code sits outside "step", and fromJson does not read it.
            entity.put("step_type", 10);

            stepEntity.put("user_activity", step.isMustByPassUserActivity());
            stepEntity.put("wifi_mode", step.isWiFiModeEnabled());
            stepEntity.put("step_triggers", new TriggerEventSerializer().toJson(step.getTriggers()));
            stepEntity.put("step_filters", new NetworkGenerationFilterSerializer().toJson(step.getFilters()));
            // The GPS string is parsed here so it nests as an object, matching
            // getJSONObject("gps") on read.
            stepEntity.put("gps", new JSONObject(new GpsConfigSerializer().toJson(step.getGps())));
            // The provider is stored as its ordinal and restored through EQVideoProvider.values();
            // for example, ordinal 2 maps back to the third constant. Reordering the enum
            // therefore changes stored meaning.
            stepEntity.put("provider", step.getProvider().ordinal());
            stepEntity.put("video_id", step.getVideoId());
            // The getter is getTimeOut, but the key is "timeout", which fromJson reads with
            // getInt.
            stepEntity.put("timeout", step.getTimeOut());
            // Read back with getBoolean under the same key.
            stepEntity.put("latency", step.isLatencyEnabled());

            // Roaming mode, like provider, depends on stable enum constant order.
            stepEntity.put("roaming_mode", step.getRoamingMode().ordinal());
            entity.put("step", stepEntity);
        } catch (JSONException e) {
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }
        // After a JSONException, the partly built entity is still returned.
        return entity.toString();
    }

    @Nullable
    @Override
    public VideoStepConfig fromJson(String data) {
        JSONObject entity;
        try {
            // Only the nested "step" object is read.
            entity = new JSONObject(data).getJSONObject("step");

            // Arguments are positional in VideoStepConfig's order. An out-of-range provider or
            // roaming ordinal throws ArrayIndexOutOfBoundsException, which the catch below does
            // not handle.
            return new VideoStepConfig(entity.getBoolean("user_activity"),
                    entity.getBoolean("wifi_mode"),
                    new TriggerEventSerializer().fromJson(entity.getJSONArray("step_triggers")),
                    new NetworkGenerationFilterSerializer().fromJson(entity.getJSONArray("step_filters")),
                    new GpsConfigSerializer().fromJson(entity.getJSONObject("gps")),
                    EQOnClickVideoStepDetail.EQVideoProvider.values()[entity.getInt("provider")],
                    entity.getString("video_id"),
                    entity.getInt("timeout"),
                    entity.getBoolean("latency"),
                    RoamingMode.values()[entity.getInt("roaming_mode")]);

        } catch (JSONException e) {
            // Missing keys, wrong types or unparsable data lead here, and the method returns null.
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }

        return null;
    }
}
