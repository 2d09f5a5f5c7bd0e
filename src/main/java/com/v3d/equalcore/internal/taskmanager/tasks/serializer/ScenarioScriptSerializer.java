/*
 * Converts a ScenarioScript to and from JSON. Scalar fields are written directly; filters,
 * triggers, periods and the two timer settings go through their own serializers; steps go through
 * a per-type serializer table built in the constructor. Writing tags each step with the simple
 * name of its config class, and reading looks that name up in the same table, so a step type must
 * be registered here to survive a round trip. Any JSONException on reading gives a default
 * ScenarioScript.
 */
package com.v3d.equalcore.internal.taskmanager.tasks.serializer;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.CoverageStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.FtpStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.HttpStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.MailStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PauseStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PingStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ScoringStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ShooterStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.SmsStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.VideoStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.VoiceStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.WebStepConfig;
import com.v3d.equalcore.internal.scenario.serializer.CoverageStepSerializer;
import com.v3d.equalcore.internal.scenario.serializer.MailStepSerializer;
import com.v3d.equalcore.internal.scenario.serializer.PauseStepSerializer;
import com.v3d.equalcore.internal.scenario.serializer.PingStepSerializer;
import com.v3d.equalcore.internal.scenario.serializer.ScenarioScript;
import com.v3d.equalcore.internal.scenario.serializer.SmsStepSerializer;
import com.v3d.equalcore.internal.scenario.serializer.StepSerializer;
import com.v3d.equalcore.internal.scenario.serializer.VideoStepSerializer;
import com.v3d.equalcore.internal.scenario.serializer.VoiceStepSerializer;
import com.v3d.equalcore.internal.scenario.serializer.WebStepSerializer;
import com.v3d.equalcore.internal.scenario.step.serializer.ftp.FtpStepSerializer;
import com.v3d.equalcore.internal.scenario.step.serializer.http.HttpStepSerializer;
import com.v3d.equalcore.internal.scenario.step.serializer.scoring.ScoringStepSerializer;
import com.v3d.equalcore.internal.serializer.ssm.ShooterStepSerializer;
import com.v3d.equalcore.internal.task.serializer.step.NetworkGenerationFilterSerializer;
import com.v3d.equalcore.internal.task.serializer.step.ScenarioFrequencySerializer;
import com.v3d.equalcore.internal.task.serializer.step.ScenarioStepConfigSerializer;
import com.v3d.equalcore.internal.task.serializer.step.TimeSlotListSerializer;
import com.v3d.equalcore.internal.task.serializer.step.TriggerEventSerializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores a scenario script as JSON, for the task manager. Each step is kept with the name of its
 * type and the JSON of its own serializer; a step of a type without serializer is left out.
 */
public class ScenarioScriptSerializer {

    /**
     * LinkedHashMap keeps registration order, which forType walks, so the first class registered
     * under a given simple name is the one that matches.
     */
    private final Map<Class<? extends StepConfig>, StepSerializer<? extends StepConfig>> steps = new LinkedHashMap<>();

    /**
     * Adding a step type needs both an entry here and a distinct simple name, because serialize
     * looks up the exact class and deserialize looks up the simple name.
     */
    public ScenarioScriptSerializer() {
        steps.put(CoverageStepConfig.class, new CoverageStepSerializer());
        steps.put(FtpStepConfig.class, new FtpStepSerializer());
        steps.put(HttpStepConfig.class, new HttpStepSerializer());
        steps.put(MailStepConfig.class, new MailStepSerializer());
        steps.put(PauseStepConfig.class, new PauseStepSerializer());
        steps.put(PingStepConfig.class, new PingStepSerializer());
        steps.put(ScoringStepConfig.class, new ScoringStepSerializer());
        steps.put(ShooterStepConfig.class, new ShooterStepSerializer());
        steps.put(SmsStepConfig.class, new SmsStepSerializer());
        steps.put(VideoStepConfig.class, new VideoStepSerializer());
        steps.put(VoiceStepConfig.class, new VoiceStepSerializer());
        steps.put(WebStepConfig.class, new WebStepSerializer());
    }

    @NonNull
    public ScenarioScript deserialize(@NonNull String jsonTask) {
        try {
            JSONObject json = new JSONObject(jsonTask);
            ArrayList<StepConfig> stepConfigs = new ArrayList<>();
            JSONArray stepArray = json.optJSONArray("steps");
            // A missing "steps" array gives an empty list rather than an error. Each entry still
            // needs both "type" and "step", or the whole script falls back to the default.
            for (int i = 0; stepArray != null && i < stepArray.length(); i++) {
                JSONObject step = stepArray.getJSONObject(i);
                StepSerializer<? extends StepConfig> serializer = forType(step.getString("type"));
                // A type with no registered serializer, or a serializer that returns null, drops
                // only that step, and the rest of the script still loads.
                StepConfig config = serializer != null ? serializer.fromJson(step.getString("step")) : null;
                if (config != null) {
                    stepConfigs.add(config);
                }
            }
            // Besides the scalar keys, "adaptive_timer" and "random_timer" are required objects.
            // "filters", "triggers" and "periods" may be absent and then reach their serializers
            // as null, and a missing "name" becomes null.
            return new ScenarioScript(json.getInt("script_id"), json.getBoolean("enabled"), json.getInt("repeat_count"),
                    json.getBoolean("running"), json.getInt("priority"), stepConfigs,
                    new NetworkGenerationFilterSerializer().fromJson(json.optJSONArray("filters")),
                    new TriggerEventSerializer().fromJson(json.optJSONArray("triggers")),
                    new TimeSlotListSerializer().fromJson(json.optJSONArray("periods")),
                    new ScenarioStepConfigSerializer().fromJson(json.getJSONObject("adaptive_timer")),
                    new ScenarioFrequencySerializer().fromJson(json.getJSONObject("random_timer")),
                    json.has("name") ? json.getString("name") : null);
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return new ScenarioScript();
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String serialize(@NonNull ScenarioScript task) {
        JSONObject json = new JSONObject();
        try {
            json.put("script_id", task.getScriptId());
            json.put("enabled", task.isActive());
            json.put("repeat_count", task.getRepeatCount());
            json.put("running", task.isRunning());
            json.put("priority", task.getPriority());
            JSONArray stepArray = new JSONArray();
            for (StepConfig config : task.getSteps()) {
                // Looked up by exact runtime class, so a subclass of a registered config finds no
                // serializer and is skipped. The unchecked cast is what lets config be passed to
                // toJson.
                StepSerializer<StepConfig> serializer = (StepSerializer<StepConfig>) steps.get(config.getClass());
                if (serializer != null) {
                    // Each entry pairs the class's simple name, for example "PingStepConfig", with
                    // the step's own JSON. deserialize reads that JSON back with getString and
                    // hands it to the serializer that forType finds for the name.
                    stepArray.put(new JSONObject()
                            .put("type", config.getClass().getSimpleName())
                            .put("step", serializer.toJson(config)));
                }
            }
            json.put("steps", stepArray);
            json.put("filters", new NetworkGenerationFilterSerializer().toJson(task.getFilters()));
            json.put("triggers", new TriggerEventSerializer().toJson(task.getTriggers()));
            json.put("periods", new TimeSlotListSerializer().toJson(task.getItems()));
            json.put("adaptive_timer", new ScenarioStepConfigSerializer().toJson(task.getSettings()));
            json.put("random_timer", new ScenarioFrequencySerializer().toJson(task.getLimits()));
            // org.json's put removes the key when the value is null, so a script without a name is
            // written without "name", and the has check in deserialize turns that back into null.
            json.put("name", task.getName());
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
        }
        return json.toString();
    }

    /**
     * Scans the registered classes in order, comparing simple names. It returns null for an
     * unknown name, which deserialize treats as a step to skip.
     */
    private StepSerializer<? extends StepConfig> forType(@NonNull String type) {
        for (Map.Entry<Class<? extends StepConfig>, StepSerializer<? extends StepConfig>> entry : steps.entrySet()) {
            if (entry.getKey().getSimpleName().equals(type)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
