/*
 * Converts one string key/value pair to and from a JSON object with the fields parameter_key and
 * parameter_value, and is used for each entry of a shooter step's parameter map.
 */
package com.v3d.equalcore.internal.serializer.ssm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.v3d.android.library.logger.EQLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ParameterPairSerializer {

    @Nullable
    public Pair<String, String> parsePair(@NonNull JSONObject parameterObject) {
        // Both fields are required: if either is missing, getString throws, the error is logged
        // and null is returned, so callers must skip null pairs.
        try {
            return new Pair<>(
                    parameterObject.getString("parameter_key"),
                    parameterObject.getString("parameter_value"));
        } catch (JSONException e) {
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }
        return null;
    }

    @Nullable
    public JSONObject toJson(@Nullable Pair<String, String> parameter) {
        // A null pair gives null. If a put fails, the object is still returned, possibly holding
        // only some of the fields.
        if (parameter != null) {
            JSONObject entity = new JSONObject();
            try {
                entity.put("parameter_key", parameter.first);
                entity.put("parameter_value", parameter.second);
            } catch (JSONException e) {
                EQLog.w("SsmStepEntitySerializer", e.getMessage());
            }
            return entity;
        }
        return null;
    }
}
