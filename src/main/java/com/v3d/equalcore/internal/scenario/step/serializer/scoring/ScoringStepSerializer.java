/*
 * Serializes a scoring step configuration under step type code 7. Besides the shared step
 * settings, it stores a campaign id, a module number, a list of server URLs, a string-to-string
 * parameter map and an optional portal URL. Parameters are written one per array element, each
 * wrapped under a "parameter" key and encoded by ParameterPairSerializer; servers are written as
 * URL strings. fromJson rebuilds both lists leniently, skipping bad server or parameter entries.
 * It returns null when a required key is missing or the portal URL is malformed.
 */
package com.v3d.equalcore.internal.scenario.step.serializer.scoring;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.scenario.serializer.StepSerializer;
import com.v3d.equalcore.internal.serializer.ssm.ParameterPairSerializer;
import com.v3d.equalcore.internal.task.serializer.step.GpsConfigSerializer;
import com.v3d.equalcore.internal.task.serializer.step.NetworkGenerationFilterSerializer;
import com.v3d.equalcore.internal.task.serializer.step.TriggerEventSerializer;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ScoringStepConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoringStepSerializer implements StepSerializer<ScoringStepConfig> {
    @NonNull
    @Override
    public String toJson(@NonNull ScoringStepConfig config) {
        JSONObject jsonObject = new JSONObject();
        JSONObject stepObject = new JSONObject();
        JSONArray serverArray  = new JSONArray();
        JSONArray paramArray = new JSONArray();
        // The loops and all the puts share one try, so a JSONException partway through leaves the
        // later fields, including the "step" object, out of the returned text.
        try {

            for (Map.Entry<String, String> entrySet : config.getParameters().entrySet()) {
                JSONObject paramObject = new JSONObject();
                // Each map entry becomes its own {"parameter": ...} object; fromJson expects this
                // wrapper and decodes its content with parsePair.
                paramObject.put("parameter", new ParameterPairSerializer().toJson(new Pair<String, String>(entrySet.getKey(), entrySet.getValue())));
                paramArray.put(paramObject);
            }
            for (URL url : config.getUrls()) {
                // toExternalForm writes the full URL text, which new URL parses back on read.
                serverArray.put(url.toExternalForm());
            }

            jsonObject.put("step_type", 7);
            stepObject.put("user_activity", config.isMustByPassUserActivity());
            stepObject.put("wifi_mode", config.isWiFiModeEnabled());
            stepObject.put("step_triggers", new TriggerEventSerializer().toJson(config.getTriggers()));
            stepObject.put("step_filters", new NetworkGenerationFilterSerializer().toJson(config.getFilters()));
            stepObject.put("gps", new JSONObject(new GpsConfigSerializer().toJson(config.getGps())));
            // Roaming mode is stored by ordinal and read back through RoamingMode.values(), so the
            // order of its constants is part of the format.
            stepObject.put("roaming_mode", config.getRoamingMode().ordinal());
            stepObject.put("campaign_id", config.getCampaignId());
            stepObject.put("mscore_parameters", paramArray);
            stepObject.put("mscore_servers", serverArray);
            stepObject.put("mscore_module", config.getMscoreModule());
            // portal_url is written only when set; on read, isNull is true for an absent key,
            // which gives back a null portal URL.
            if(config.getPortalUrl() != null) {
                stepObject.put("portal_url", config.getPortalUrl().toExternalForm());
            }
            jsonObject.put("step", stepObject);
        } catch (JSONException exception) {
            EQLog.w("SsmStepEntitySerializer", exception.getMessage());
        }
        return jsonObject.toString();
    }

    @Nullable
    @Override
    public ScoringStepConfig fromJson(String source) {
        try {
            JSONObject jsonObject = new JSONObject(source);
            JSONObject stepObject = jsonObject.getJSONObject("step");

            URL url;
            List<URL> urls = new ArrayList<>();
            // The server and parameter arrays are required: a missing key throws to the outer
            // catch, and the whole result becomes null.
            JSONArray jsonServerArray = stepObject.getJSONArray("mscore_servers");
            // Invalid server entries are skipped rather than failing the whole step
            for (int i = 0; i < jsonServerArray.length(); i++) {
                try {
                    // For example, a list with one well-formed URL and one bare word gives a
                    // one-element list; the bare word throws MalformedURLException and is only
                    // logged.
                    url = new URL(jsonServerArray.getString(i));
                    urls.add(url);
                } catch (JSONException exception) {
                    EQLog.w("SsmStepEntitySerializer", exception.getLocalizedMessage());
                } catch (MalformedURLException exception) {
                    EQLog.w("SsmStepEntitySerializer", exception.getLocalizedMessage());
                }
            }
            HashMap<String, String> params = new HashMap<>();
            JSONArray jsonParameterArray = stepObject.getJSONArray("mscore_parameters");
            for (int i = 0; i < jsonParameterArray.length(); i++) {
                try {
                    JSONObject parameterObject = jsonParameterArray.getJSONObject(i);
                    Pair<String, String> pair = new ParameterPairSerializer().parsePair(parameterObject.getJSONObject("parameter"));
                    // Entries for which parsePair returns null are dropped, and a repeated key
                    // keeps the last value read.
                    if(pair != null) {
                        params.put(pair.first, pair.second);
                    }
                } catch (JSONException exception) {
                    EQLog.w("SsmStepEntitySerializer", exception.getLocalizedMessage());
                }
            }
            // Unlike a bad server entry, a malformed portal_url throws MalformedURLException out
            // of this call, so the whole step parses to null.
            return new ScoringStepConfig(stepObject.getBoolean("user_activity"),
                    stepObject.getBoolean("wifi_mode"),
                    new TriggerEventSerializer().fromJson(stepObject.getJSONArray("step_triggers")),
                    new NetworkGenerationFilterSerializer().fromJson(stepObject.getJSONArray("step_filters")),
                    new GpsConfigSerializer().fromJson(stepObject.getJSONObject("gps")),
                    urls, params,
                    stepObject.getInt("mscore_module"),
                    stepObject.isNull("portal_url") ? null : new URL(stepObject.getString("portal_url")),
                    RoamingMode.values()[stepObject.getInt("roaming_mode")],
                    stepObject.getInt("campaign_id"));
        } catch (JSONException exception) {
            EQLog.w("SsmStepEntitySerializer", exception.getMessage());
        } catch (MalformedURLException exception) {
            EQLog.w("SsmStepEntitySerializer", exception.getMessage());
        }

        return null;
    }
}
