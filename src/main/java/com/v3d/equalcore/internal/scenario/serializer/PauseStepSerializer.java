/*
 * Converts a pause step config, made of a duration and a roaming mode, to and from JSON. The
 * fields sit under a nested "step" object, with the outer "step_type" code 13. This serializer
 * writes no triggers, filters, GPS or user-activity fields.
 */
package com.v3d.equalcore.internal.scenario.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PauseStepConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pause step json serializer.
 */
public class PauseStepSerializer implements StepSerializer<PauseStepConfig> {

    @NonNull
    @Override
    public String toJson(@NonNull PauseStepConfig step) {

        JSONObject entity = new JSONObject();
        JSONObject stepEntity = new JSONObject();
        try {
            entity.put("step_type", 13);
            stepEntity.put("duration", step.getDuration());
            // The ordinal is read back as an index into RoamingMode.values(), so constant order
            // must stay stable.
            stepEntity.put("roaming_mode", step.getRoamingMode().ordinal());

            entity.put("step", stepEntity);
        } catch (JSONException e) {
            // The partly built entity is still returned below.
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }
        return entity.toString();
    }

    @Nullable
    @Override
    public PauseStepConfig fromJson(String data) {

        JSONObject entity;
        try {
            entity = new JSONObject(data).getJSONObject("step");
            // A missing "duration" or "roaming_mode" gives null through the catch. An out-of-range
            // ordinal throws ArrayIndexOutOfBoundsException instead, which is not caught.
            return new PauseStepConfig(entity.getInt("duration"),
                    RoamingMode.values()[entity.getInt("roaming_mode")]);

        } catch (JSONException e) {
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }

        return null;
    }
}
