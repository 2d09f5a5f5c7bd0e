/*
 * Converts one FTP step detail to and from a flat JSON object string. The network generation and
 * direction enums are stored by ordinal, and size, timeout, login, password and URL are stored as
 * plain values. fromJson returns null when the text is not JSON or when any of the seven keys is
 * missing or has the wrong type. toJson returns null only for a null config.
 */
package com.v3d.equalcore.internal.scenario.step.serializer.ftp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ftp.FtpStepDetailConfig;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;

import org.json.JSONException;
import org.json.JSONObject;

public class FtpStepDetailSerializer {

    @Nullable
    public FtpStepDetailConfig fromJson(@NonNull String source) {
        try {
            JSONObject json = new JSONObject(source);
            // Ordinals index values() directly, so reordering the enum constants changes what
            // stored data means. An ordinal outside the range throws
            // ArrayIndexOutOfBoundsException, which this catch does not handle.
            return new FtpStepDetailConfig(EQNetworkDetailedGeneration.values()[json.getInt("network_norm")], json.getInt("size"),
                    json.getInt("timeout"), json.getString("login"), json.getString("password"),
                    EQDirection.values()[json.getInt("direction")], json.getString("url"));
        } catch (JSONException exception) {
            EQLog.w("SsmStepEntitySerializer", exception.getMessage());
            return null;
        }
    }

    @Nullable
    public String toJson(@Nullable FtpStepDetailConfig config) {
        if (config != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("network_norm", config.getNetworkTechnology().ordinal());
                jsonObject.put("size", config.getSize());
                jsonObject.put("timeout", config.getTimeOut());
                jsonObject.put("login", config.getLogin());
                jsonObject.put("password", config.getPassword());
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
