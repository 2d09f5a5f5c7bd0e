/*
 * Converts one HTTP step detail to and from a flat JSON object string. The network generation and
 * direction enums are stored by ordinal, and size, timeout, type, socket and URL are stored as
 * plain values. fromJson returns null when the text is not JSON or when any of the seven keys is
 * missing or has the wrong type. toJson returns null only for a null config.
 */
package com.v3d.equalcore.internal.scenario.step.serializer.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.configuration.model.scenario.step.http.HttpStepDetailConfig;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpStepDetailSerializer {

    @Nullable
    public HttpStepDetailConfig fromJson(@NonNull String source) {
        try {
            JSONObject json = new JSONObject(source);
            // Ordinals index values() directly, so reordering the enum constants changes what
            // stored data means. An ordinal outside the range throws
            // ArrayIndexOutOfBoundsException, which this catch does not handle.
            return new HttpStepDetailConfig(EQNetworkDetailedGeneration.values()[json.getInt("network_norm")], json.getInt("size"),
                    json.getInt("timeout"), json.getInt("type"), json.getInt("socket"),
                    EQDirection.values()[json.getInt("direction")], json.getString("url"));
        } catch (JSONException exception) {
            EQLog.w("SsmStepEntitySerializer", exception.getMessage());
            return null;
        }
    }

    @Nullable
    public String toJson(@Nullable HttpStepDetailConfig config) {
        if (config != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("network_norm", config.getNetworkNorms().ordinal());
                jsonObject.put("size", config.getSize());
                jsonObject.put("timeout", config.getTimeOut());
                jsonObject.put("type", config.getType());
                jsonObject.put("socket", config.getSocket());
                jsonObject.put("direction", config.getDirection().ordinal());
                jsonObject.put("url", config.getUrl());
            } catch (JSONException exception) {
                EQLog.w("SsmStepEntitySerializer", exception.getMessage());
            }
            // If a put throws, it is logged, and the fields added before it are still returned.
            return jsonObject.toString();
        }
        return null;
    }


}
