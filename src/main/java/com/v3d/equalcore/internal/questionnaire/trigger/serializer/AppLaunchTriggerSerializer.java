/*
 * Converts an app-launch trigger element to and from a JSON string shaped as
 * {"trigger_type":3,"trigger":{...}}, with the package name, launch count and history flag in the
 * inner object. The type code 3 is what TriggerSerializerResolver switches on to route stored text
 * back to this class. serialize builds both objects and always returns a string; deserialize
 * parses the text and delegates to fromJson, which reads the nested fields.
 */
package com.v3d.equalcore.internal.questionnaire.trigger.serializer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.scenario.criteria.group.element.NamedElement;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLaunchTriggerSerializer implements TriggerSerializer<NamedElement> {
    @NonNull
    @Override
    public String serialize(@NonNull NamedElement element) {
        JSONObject json = new JSONObject();
        JSONObject trigger = new JSONObject();

        try {
            // Must stay equal to case 3 in the resolver's trigger-type switch, or stored launch
            // triggers are handed to another parser.
            json.put("trigger_type", 3);
            trigger.put("application_package_name", element.getText());
            trigger.put("usage_launches", element.getWeight());
            trigger.put("use_history", element.isFlag());
            json.put("trigger", trigger);
        } catch (JSONException e) {
            EQLog.w("EventQuestionnaireTriggerEntitySerializer", e.getLocalizedMessage());
        }

        // Returned even if a put threw, so the text may lack the trigger object; deserialize would
        // then yield null.
        return json.toString();
    }

    @Nullable
    @Override
    public NamedElement deserialize(String trigger) {
        try {
            JSONObject jsonObject = new JSONObject(trigger);
            return fromJson(jsonObject);
        } catch (JSONException e) {
            EQLog.w("EventQuestionnaireTriggerEntitySerializer", e.getMessage());
            return null;
        }
    }

    @Nullable
    public NamedElement fromJson(JSONObject jsonObject) {
        try {
            JSONObject content = jsonObject.getJSONObject("trigger");
            // The constructor takes text, flag, weight, so use_history is passed before
            // usage_launches; a missing key or wrong type lands in the catch and gives null.
            return new NamedElement(content.getString("application_package_name"),
                    content.getBoolean("use_history"),
                    content.getInt("usage_launches"));
        } catch (JSONException e) {
            EQLog.w("EventQuestionnaireTriggerEntitySerializer", e.getMessage());
            return null;
        }
    }
}
