/*
 * Converts a coverage step config to and from a two-level JSON string. The outer object holds a
 * numeric "step_type" and a nested "step" object that holds the step's fields. toJson builds the
 * nested object itself and hands triggers, filters and GPS settings to their own serializers.
 * fromJson reverses this by reading only the "step" object back into a CoverageStepConfig.
 */
package com.v3d.equalcore.internal.scenario.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.model.scenario.step.CoverageStepConfig;
import com.v3d.equalcore.internal.task.serializer.step.GpsConfigSerializer;
import com.v3d.equalcore.internal.task.serializer.step.NetworkGenerationFilterSerializer;
import com.v3d.equalcore.internal.task.serializer.step.TriggerEventSerializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coverage step json serializer.
 */
public class CoverageStepSerializer implements StepSerializer<CoverageStepConfig> {

    @NonNull
    @Override
    public String toJson(@NonNull CoverageStepConfig step) {

        JSONObject entity = new JSONObject();
        JSONObject stepEntity = new JSONObject();
        try {
            // The type code sits beside "step", not inside it, and fromJson never reads it back.
            entity.put("step_type", 1);
            stepEntity.put("user_activity", step.isMustByPassUserActivity());
            stepEntity.put("wifi_mode", step.isWiFiModeEnabled());
            stepEntity.put("step_triggers", new TriggerEventSerializer().toJson(step.getTriggers()));
            stepEntity.put("step_filters", new NetworkGenerationFilterSerializer().toJson(step.getFilters()));
            // The GPS serializer returns a string, so it is parsed into a JSONObject here. That
            // nests it as an object rather than a quoted string, which is what the
            // getJSONObject("gps") read in fromJson expects.
            stepEntity.put("gps", new JSONObject(new GpsConfigSerializer().toJson(step.getGps())));
            // Roaming mode is stored as its enum ordinal, so reordering the RoamingMode constants
            // changes the meaning of data already written.
            stepEntity.put("roaming_mode", step.getRoamingMode().ordinal());

            entity.put("step", stepEntity);
        } catch (JSONException e) {
            // The partly filled entity is still returned; if the throw comes before the "step"
            // put, the output holds only "step_type".
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }
        return entity.toString();
    }

    @Nullable
    @Override
    public CoverageStepConfig fromJson(String data) {

        JSONObject entity;
        try {
            // A missing key or a value of the wrong type throws JSONException, which ends in the
            // catch below and a null result.
            entity = new JSONObject(data).getJSONObject("step");
            // An ordinal outside the RoamingMode range throws ArrayIndexOutOfBoundsException,
            // which the JSONException catch does not handle.
            return new CoverageStepConfig(entity.getBoolean("user_activity"),
                    new TriggerEventSerializer().fromJson(entity.getJSONArray("step_triggers")),
                    new NetworkGenerationFilterSerializer().fromJson(entity.getJSONArray("step_filters")),
                    new GpsConfigSerializer().fromJson(entity.getJSONObject("gps")),
                    RoamingMode.values()[entity.getInt("roaming_mode")]);

        } catch (JSONException e) {
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }

        return null;
    }
}
