/*
 * Reads and writes a ShooterScenarioConfig as JSON holding a test URL, a list of scenario server
 * URLs, a parameter list, a module number, a portal URL and a service index. Reading is lenient
 * per element: bad server URLs or parameter entries are logged and skipped, while a missing array,
 * a missing service or an invalid portal URL makes the whole step unreadable and returns null.
 * Parameter pairs go through ParameterPairSerializer in both directions, each wrapped in an object
 * under the key parameter.
 */
package com.v3d.equalcore.internal.task.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.internal.serializer.ssm.ParameterPairSerializer;
import com.v3d.equalcore.internal.scenario.shooter.ShooterScenarioConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenarioStepSerializer {
    /**
     * Create a ScenarioStep from Json
     *
     * @param jsonStep the step as a JSON string
     * @return the step configuration, or {@code null} if it could not be parsed
     */
    @Nullable
    public ShooterScenarioConfig deserialize(@NonNull String jsonStep) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStep);
            ArrayList<URL> urls = new ArrayList<>();
            // The scenario_server array itself is required; its absence jumps to the outer catch
            // and the method returns null.
            JSONArray jsonScenarioSever = jsonObject.getJSONArray("scenario_server");
            for (int i = 0; i < jsonScenarioSever.length(); i++) {
                // Per-entry try so one non-string or malformed URL is dropped without discarding
                // the rest of the list.
                try {
                    urls.add(new URL(jsonScenarioSever.getString(i)));
                } catch (JSONException e) {
                    EQLog.w("SsmStepEntitySerializer", e.getLocalizedMessage());
                } catch (MalformedURLException e) {
                    EQLog.w("SsmStepEntitySerializer", e.getLocalizedMessage());
                }
            }

            HashMap<String, String> params = new HashMap<>();

            JSONArray jsonParams = jsonObject.getJSONArray("parameters");

            for (int i = 0; i < jsonParams.length(); i++) {
                try {
                    JSONObject jsonParam = jsonParams.getJSONObject(i);
                    // Each entry must hold a nested parameter object; a null pair from the parser
                    // is skipped, and a repeated key overwrites the earlier value in the map.
                    Pair<String, String> pair = new ParameterPairSerializer().parsePair(jsonParam.getJSONObject("parameter"));

                    if (pair != null)
                        params.put(pair.first, pair.second);

                } catch (JSONException e) {
                    EQLog.w("SsmStepEntitySerializer", e.getLocalizedMessage());
                }
            }

            // The service is stored as an enum ordinal; an index equal to or beyond the number of
            // EQService values leaves service null, e.g. with five values an id of 5 gives null.
            int id = jsonObject.getInt("service");
            EQService service = null;
            if (EQService.values().length > id)
                service = EQService.values()[id];

            // test_url falls back to an empty string and module to 0 when absent, but portal_url
            // is required and must form a valid URL, otherwise null is returned.
            return new ShooterScenarioConfig(jsonObject.optString("test_url"), new URL(jsonObject.getString("portal_url")),
                    urls, jsonObject.optInt("module", 0), service, params);

        } catch (JSONException e) {
            EQLog.w("MScoreStepConfigSerializer", e.getMessage());
        } catch (MalformedURLException e) {
            EQLog.w("MScoreStepConfigSerializer", e.getMessage());
        }

        return null;
    }

    /**
     * Method to serialize the configuration
     */
    @NonNull
    public String serialize(@NonNull ShooterScenarioConfig step) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONArray jsonParams = new JSONArray();

        try {

            // HashMap iteration order is unspecified, so the order of the parameters array can
            // differ between runs; deserialize rebuilds a map, so order carries no meaning.
            for (Map.Entry<String, String> entry : step.getParams().entrySet()) {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("parameter", new ParameterPairSerializer().toJson(new Pair<>(entry.getKey(), entry.getValue())));
                jsonParams.put(jsonParam);
            }

            for (URL url : step.getUrls())
                jsonArray.put(url.toExternalForm());

            jsonObject.put("test_url", step.getUrl());
            jsonObject.put("scenario_server", jsonArray);
            jsonObject.put("parameters", jsonParams);
            jsonObject.put("module", step.getEndId());

            // portal_url is written only when present, since toExternalForm would fail on a null
            // URL.
            if (step.getSingleUrl() != null)
                jsonObject.put("portal_url", step.getSingleUrl().toExternalForm());
            // Stores the service ordinal, which deserialize maps back through EQService.values().
            jsonObject.put("service", step.getService().ordinal());


        } catch (JSONException e) {
            EQLog.w("MScoreStepConfigSerializer", e.getMessage());
        }

        return jsonObject.toString();
    }
}
