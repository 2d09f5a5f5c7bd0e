/*
 * Encodes one ReportBatch as a JSONObject with an integer id and its filters nested under
 * "transition_filters", handing the filter list to TransitionFilterSerializer in both directions.
 */
package com.v3d.equalcore.internal.task.serializer.step;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.report.batch.ReportBatch;

import org.json.JSONException;
import org.json.JSONObject;

public class TransitionSerializer {
    @NonNull
    public JSONObject toJson(@NonNull ReportBatch transitionEntity){
        JSONObject json = new JSONObject();
        try {
            // The value written under "id" is read back in fromJson as the ReportBatch
            // constructor's first argument.
            json.put("id", transitionEntity.getCount());
            json.put("transition_filters", new TransitionFilterSerializer().toJson(transitionEntity.getEntries()));
        } catch (JSONException e) {
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }
        return json;
    }

    /**
     * Returns null for null input and also when "id" or "transition_filters" is missing or
     * mistyped; no default object is built.
     */
    @Nullable
    public ReportBatch fromJson(@Nullable JSONObject json){

        try {
            if (json != null) {
                return new ReportBatch(
                        json.getInt("id"),
                        new TransitionFilterSerializer().fromJson(json.getJSONArray("transition_filters")));
            }
        } catch (JSONException e) {
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }
        return null;
    }
}
