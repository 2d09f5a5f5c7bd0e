/*
 * Encodes a list of StepFilterConfig as a JSON array of EQNetworkGeneration ordinals and decodes
 * such an array back into one filter per element.
 */
package com.v3d.equalcore.internal.task.serializer.step;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NetworkGenerationFilterSerializer {

    @NonNull
    public JSONArray toJson(@NonNull List<StepFilterConfig> BaseStepFilterConfigList){
        JSONArray networkGenArray = new JSONArray();
        for (StepFilterConfig filterConfig : BaseStepFilterConfigList) {
            // Only each filter's network generation is written, as its ordinal; for example, a
            // filter holding the second enum constant becomes 1.
            networkGenArray.put(filterConfig.getNetworkGeneration().ordinal());
        }
        return networkGenArray;
    }

    @NonNull
    public List<StepFilterConfig> fromJson(@Nullable JSONArray jsonArray){
        List<StepFilterConfig> stepFilterConfigs = new ArrayList<>();
        // A null array yields an empty list. Each element has its own try, so a non-integer
        // element is logged and skipped while later ones still decode; an ordinal outside values()
        // is not a JSONException and is not caught here.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    stepFilterConfigs.add(new StepFilterConfig(EQNetworkGeneration.values()[jsonArray.getInt(i)]));
                } catch (JSONException e) {
                    EQLog.w("SsmStepEntitySerializer", e.getLocalizedMessage());
                }
            }
        }
        return stepFilterConfigs;
    }
}
