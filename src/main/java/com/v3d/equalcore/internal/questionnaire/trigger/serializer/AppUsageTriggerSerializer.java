/*
 * Converts an app-usage trigger element to and from a JSON string shaped as
 * {"trigger_type":2,"trigger":{...}}, holding the package name, a usage time and a history flag.
 * The resolver maps type code 2 to this class when reading. serialize fills the inner object and
 * nests it; deserialize parses the text and passes the resulting object to fromJson, which
 * extracts the three fields and returns null on any JSON error.
 */
package com.v3d.equalcore.internal.questionnaire.trigger.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.scenario.criteria.group.element.TextElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialize a Trigger to JSON Object.
 */
public class AppUsageTriggerSerializer implements TriggerSerializer<TextElement> {
    @NonNull
    @Override
    public String serialize(@NonNull TextElement element) {
        JSONObject json = new JSONObject();
        JSONObject trigger = new JSONObject();

        try {
            // Must match case 2 in the resolver's switch; changing it breaks reading triggers
            // already stored.
            json.put("trigger_type", 2);
            trigger.put("application_package_name", element.getText());
            // The element's weight is stored as usage_time, and fromJson reads it back as an int
            // into the same weight position.
            trigger.put("usage_time", element.getWeight());
            trigger.put("use_history", element.isFlag());

            json.put("trigger", trigger);
        } catch (JSONException e) {
            EQLog.w("EventQuestionnaireTriggerEntitySerializer", e.getLocalizedMessage());
        }

        return json.toString();
    }

    @Nullable
    @Override
    public TextElement deserialize(String trigger) {
        try {
            JSONObject jsonObject = new JSONObject(trigger);
            return fromJson(jsonObject);
        } catch (JSONException e) {
            EQLog.w("EventQuestionnaireTriggerEntitySerializer", e.getMessage());
            return null;
        }
    }

    @Nullable
    public TextElement fromJson(JSONObject jsonObject) {
        try {
            JSONObject trigger = jsonObject.getJSONObject("trigger");
            String text = trigger.getString("application_package_name");
            boolean flag = trigger.getBoolean("use_history");
            // getInt also accepts a numeric string or a double, truncating the latter, so 30.7
            // reads back as 30.
            int weight = trigger.getInt("usage_time");
            return new TextElement(text, flag, weight);
        } catch (JSONException e) {
            EQLog.w("EventQuestionnaireTriggerEntitySerializer", e.getMessage());
            return null;
        }
    }


}
