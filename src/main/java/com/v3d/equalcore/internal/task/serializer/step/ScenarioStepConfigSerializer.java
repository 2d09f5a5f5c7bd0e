/*
 * Maps a ScenarioConfig to and from a JSONObject holding its enabled flag, three timers, GPS
 * distance and iteration limit, and returns a default ScenarioConfig when any of the six keys
 * cannot be read.
 */
package com.v3d.equalcore.internal.task.serializer.step;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ScenarioStepConfigSerializer {

    @NonNull
    public ScenarioConfig fromJson(@NonNull JSONObject json) {
        try {
            // Keys are passed in the constructor's argument order; toJson writes the same six
            // names, so adding a field means changing both methods and this call.
            return new ScenarioConfig(
                    json.getBoolean("enabled"),
                    json.getInt("min_timer"),
                    json.getInt("max_timer"),
                    json.getInt("gps_distance"),
                    json.getInt("max_iteration"),
                    json.getInt("default_timer")
            );
        } catch (JSONException e) {
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }
        return  new ScenarioConfig();
    }

    @NonNull
    public JSONObject toJson(@NonNull ScenarioConfig scenarioConfig){
        // The object is returned unstringified so a caller can embed it directly; a failing put
        // leaves the earlier keys in place.
        JSONObject json = new JSONObject();
        try {
            json.put("enabled", scenarioConfig.isEnabled());
            json.put("min_timer", scenarioConfig.getMinTimer());
            json.put("max_timer", scenarioConfig.getMaxTimer());
            json.put("gps_distance", scenarioConfig.getGpsDistance());
            json.put("max_iteration", scenarioConfig.getMaxIteration());
            json.put("default_timer", scenarioConfig.getDefaultTimer());
        } catch (JSONException e) {
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }
        return json;
    }
}
