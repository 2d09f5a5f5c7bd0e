/*
 * Encodes a list of StepTriggerConfig as a JSON array holding the ordinal of each config's
 * EQKpiEvents value, and decodes such an array back into one config per element.
 */
package com.v3d.equalcore.internal.task.serializer.step;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.provider.EQKpiEvents;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TriggerEventSerializer {
    @NonNull
    public JSONArray toJson(@NonNull List<StepTriggerConfig> BaseStepTriggerConfigList){
        JSONArray eventArray = new JSONArray();
        for (StepTriggerConfig event : BaseStepTriggerConfigList) {
            // Stored by ordinal, so the array keeps its meaning only while EQKpiEvents keeps its
            // constant order.
            eventArray.put(event.getEvent().ordinal());
        }
        return eventArray;
    }

    @NonNull
    public List<StepTriggerConfig> fromJson(@Nullable JSONArray jsonArray){
        List<StepTriggerConfig> stepTriggerConfigs = new ArrayList<>();
        // A null array gives an empty list; a non-integer element is logged and skipped, and later
        // elements still decode.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    stepTriggerConfigs.add(new StepTriggerConfig(EQKpiEvents.values()[jsonArray.getInt(i)]));
                } catch (JSONException e) {
                    EQLog.w("SsmStepEntitySerializer", e.getLocalizedMessage());
                }
            }
        }
        return stepTriggerConfigs;
    }
}
