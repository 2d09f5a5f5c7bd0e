/*
 * Turns a shooter step configuration into a JSON string and back. toJson wraps the step's settings
 * in a "step" object next to a numeric step_type. Triggers, network filters and GPS go to their
 * own serializers, and each parameter pair goes to ParameterPairSerializer. fromJson reads the
 * same keys back into a new ShooterStepConfig. A server or parameter entry that fails to parse is
 * logged and dropped, while a missing or malformed required field makes fromJson return null.
 */
package com.v3d.equalcore.internal.serializer.ssm;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ShooterStepConfig;
import com.v3d.equalcore.internal.scenario.serializer.StepSerializer;
import com.v3d.equalcore.internal.task.serializer.step.GpsConfigSerializer;
import com.v3d.equalcore.internal.task.serializer.step.NetworkGenerationFilterSerializer;
import com.v3d.equalcore.internal.task.serializer.step.TriggerEventSerializer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShooterStepSerializer implements StepSerializer<ShooterStepConfig> {

    @NonNull
    @Override
    public String toJson(@NonNull ShooterStepConfig step) {
        JSONObject result = new JSONObject();
        JSONObject stepJsonEntity = new JSONObject();
        JSONArray listServerJson = new JSONArray();
        JSONArray listParameterJson = new JSONArray();

        try {
            Map<String, String> parameters = step.getParameters();
            // Each map entry becomes {"parameter": {"parameter_key": k, "parameter_value": v}}, so
            // a map with one entry is written as a one-element array; the map's iteration order
            // decides the array order.
            for (Map.Entry<String, String> parameterMap : parameters.entrySet()) {
                ParameterPairSerializer parameterPairSerializer = new ParameterPairSerializer();
                JSONObject parameterJsonEntity = new JSONObject();
                JSONObject jsonParameterPair = parameterPairSerializer.toJson(
                        new Pair<>(parameterMap.getKey(), parameterMap.getValue()));
                parameterJsonEntity.put("parameter", jsonParameterPair);
                listParameterJson.put(parameterJsonEntity);
            }

            // URLs are stored as their external string form, which fromJson turns back into URL
            // objects.
            for (URL url : step.getUrls()) {
                listServerJson.put(url.toExternalForm());
            }

            result.put("step_type", 6);
            stepJsonEntity.put("user_activity", step.isMustByPassUserActivity());
            stepJsonEntity.put("wifi_mode", step.isWiFiModeEnabled());
            stepJsonEntity.put("step_triggers", new TriggerEventSerializer().toJson(step.getTriggers()));
            stepJsonEntity.put("step_filters", new NetworkGenerationFilterSerializer().toJson(step.getFilters()));
            // The GPS serializer's string output is parsed into a JSONObject so it nests as an
            // object, which matches the getJSONObject call in fromJson.
            stepJsonEntity.put("gps", new JSONObject(new GpsConfigSerializer().toJson(step.getGps())));
            // Roaming mode is stored as its ordinal, so the stored number depends on the
            // declaration order of the RoamingMode constants; fromJson maps it back by indexing
            // values().
            stepJsonEntity.put("roaming_mode", step.getRoamingMode().ordinal());
            stepJsonEntity.put("campaign_id", step.getCampaignId());
            stepJsonEntity.put("mscore_parameters", listParameterJson);
            stepJsonEntity.put("mscore_servers", listServerJson);

            // portal_url is optional and is left out of the JSON when the step has none.
            if (step.getPortalUrl() != null) {
                stepJsonEntity.put("portal_url", step.getPortalUrl().toExternalForm());
            }

            result.put("step", stepJsonEntity);

        } catch (JSONException e) {
            // A JSONException stops the filling in of later fields, but the partly built JSON
            // string is still returned rather than an error.
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }

        return result.toString();
    }

    @Nullable
    @Override
    public ShooterStepConfig fromJson(String json) {

        try {

            JSONObject result = new JSONObject(json);

            // The step object and both arrays read below are required; if any is missing, the
            // outer catch logs it and the method returns null.
            JSONObject stepJsonEntity = result.getJSONObject("step");

            List<URL> listUrl = new ArrayList<>();
            JSONArray listServerJson = stepJsonEntity.getJSONArray("mscore_servers");
            for (int i = 0; i < listServerJson.length(); i++) {
                try {
                    listUrl.add(new URL(listServerJson.getString(i)));
                } catch (JSONException e) {
                    EQLog.w("SsmStepEntitySerializer", e.getLocalizedMessage());
                } catch (MalformedURLException e) {
                    EQLog.w("SsmStepEntitySerializer", e.getLocalizedMessage());
                }
            }

            JSONArray listParameterJson = stepJsonEntity.getJSONArray("mscore_parameters");
            HashMap<String, String> mapParameter = new HashMap<>();
            // Entries that are not objects or lack a "parameter" object are logged and skipped,
            // and a null pair is ignored; a repeated key keeps the value read last.
            for (int i = 0; i < listParameterJson.length(); i++) {
                try {
                    JSONObject jsonParameterPair = listParameterJson.getJSONObject(i);
                    Pair<String, String> pair = new ParameterPairSerializer().parsePair(jsonParameterPair.getJSONObject("parameter"));
                    if (pair != null)
                        mapParameter.put(pair.first, pair.second);
                } catch (JSONException e) {
                    EQLog.w("SsmStepEntitySerializer", e.getLocalizedMessage());
                }
            }

            // Every field passed here except portal_url is required. A missing one throws
            // JSONException, and a malformed portal_url throws MalformedURLException; both end
            // with null.
            return new ShooterStepConfig(
                    stepJsonEntity.getBoolean("user_activity"),
                    stepJsonEntity.getBoolean("wifi_mode"),
                    new TriggerEventSerializer().fromJson(stepJsonEntity.getJSONArray("step_triggers")),
                    new NetworkGenerationFilterSerializer().fromJson(stepJsonEntity.getJSONArray("step_filters")),
                    new GpsConfigSerializer().fromJson(stepJsonEntity.getJSONObject("gps")),
                    listUrl,
                    mapParameter,
                    null,
                    // portal_url is only written when the step has one
                    stepJsonEntity.has("portal_url") ? new URL(stepJsonEntity.getString("portal_url")) : null,
                    RoamingMode.values()[stepJsonEntity.getInt("roaming_mode")],
                    stepJsonEntity.getInt("campaign_id")
            );
        } catch (JSONException e) {
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        } catch (MalformedURLException e) {
            EQLog.w("SsmStepEntitySerializer", e.getMessage());
        }
        return null;
    }
}
