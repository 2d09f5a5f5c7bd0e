/*
 * Converts a RandomTimerConfig to and from a JSONObject with an "enabled" flag and a
 * "tests_per_week" count, working on JSONObject in both directions so the result can sit inside a
 * larger document.
 */
package com.v3d.equalcore.internal.task.serializer.step;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.model.scenario.RandomTimerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ScenarioFrequencySerializer {
    @NonNull
    public RandomTimerConfig fromJson(@NonNull JSONObject json){
        // If either key is missing or mistyped, the default RandomTimerConfig is returned instead
        // of a partly filled one.
        try {
            return new RandomTimerConfig(
                    json.getBoolean("enabled"),
                    json.getInt("tests_per_week")
            );
        } catch (JSONException e) {
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }
        return new RandomTimerConfig();
    }

    @NonNull
    public JSONObject toJson(@NonNull RandomTimerConfig randomTimerConfig){
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", randomTimerConfig.isEnabled());
            json.put("tests_per_week", randomTimerConfig.getTestsPerWeek());
        } catch (JSONException e) {
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }
        return json;
    }
}
