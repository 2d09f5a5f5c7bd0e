/*
 * Reads and writes an EventQuestionnaireTask, whose JSON holds five integer settings and an array
 * of triggers, each trigger stored as its own JSON string. For every trigger,
 * TriggerSerializerResolver picks the matching trigger serializer from the trigger_type code
 * (reading) or the element's class (writing). Reading is all-or-nothing: if any trigger has no
 * serializer, or any JSON error occurs, a default task is returned rather than a partial one.
 * Writing silently leaves out triggers that no serializer handles.
 */
package com.v3d.equalcore.internal.task.serializer;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.tasks.EventQuestionnaireTask;
import com.v3d.equalcore.internal.questionnaire.trigger.serializer.TriggerSerializer;
import com.v3d.equalcore.internal.scenario.criteria.group.element.Element2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireTaskSerializer {
    /**
     * Create a EventQuestionnaireTask from Json
     *
     * @param jsonTask the task as a JSON string
     * @return the task
     */
    @NonNull
    public EventQuestionnaireTask deserialize(@NonNull String jsonTask) {
        ArrayList<Element2> questions = new ArrayList<>();

        try {
            JSONObject jsonQuestionnaire = new JSONObject(jsonTask);
            // A missing trigger array is a JSON error, so the default task is returned.
            JSONArray triggerArray = jsonQuestionnaire.getJSONArray("event_questionnaire_trigger");

            for (int i = 0; i < triggerArray.length(); i++) {
                // serialize stores each trigger as JSON text, so each array entry is read back as
                // a string and parsed again by the resolver and the chosen serializer.
                String questionAsJson = triggerArray.getString(i);

                // The resolver returns null for text it cannot parse or for a trigger_type other
                // than 1, 2 or 3.
                final TriggerSerializer<? extends Element2> serializer = new TriggerSerializerResolver().forTriggerString(questionAsJson);

                if (serializer != null)
                    questions.add(serializer.deserialize(questionAsJson));
                else
                    EQLog.w("TaskEntitySerializer", "Couldn't find a EventQuestionnaireTriggerEntitySerializer for trigger : [" + questionAsJson + "]");
            }

            // A trigger without a serializer adds nothing, so the counts differ; e.g. three
            // entries with one unknown type give 2 against 3, and the whole task falls back to the
            // default.
            if (questions.size() == triggerArray.length()) {
                // The integer settings are read only after all triggers resolved; any missing key
                // still ends in the catch.
                return new EventQuestionnaireTask(jsonQuestionnaire.getInt("identifier"),
                        jsonQuestionnaire.getInt("survey_identifier"),
                        jsonQuestionnaire.getInt("redisplay_delay"),
                        jsonQuestionnaire.getInt("validity_duration"),
                        jsonQuestionnaire.getInt("maximum_surveys"), questions);
            } else {
                return new EventQuestionnaireTask();
            }
        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getMessage());
            return new EventQuestionnaireTask();
        }
    }

    /**
     * Method to serialize the configuration
     */
    @NonNull
    public String serialize(@NonNull EventQuestionnaireTask task) {
        JSONObject jsonEvent = new JSONObject();
        JSONArray jsonQuestions = new JSONArray();
        try {
            jsonEvent.put("identifier", task.getQuestionnaireId());
            jsonEvent.put("survey_identifier", task.getQuestionCount());
            jsonEvent.put("redisplay_delay", task.getDelay());
            jsonEvent.put("validity_duration", task.getPriority());
            jsonEvent.put("maximum_surveys", task.getMaxAttempts());

            // forTrigger returns a raw TriggerSerializer, assigned here to
            // TriggerSerializer<Element2> so serialize accepts the element without a cast.
            for (Element2 trigger : task.getQuestions()) {
                final TriggerSerializer<Element2> serializer = new TriggerSerializerResolver().forTrigger(trigger);

                if (serializer != null)
                    jsonQuestions.put(serializer.serialize(trigger));
            }

            // The array holds strings, not nested objects, matching the getString reads in
            // deserialize.
            jsonEvent.put("event_questionnaire_trigger", jsonQuestions);

        } catch (JSONException e) {
            EQLog.w("TaskEntitySerializer", e.getLocalizedMessage());
        }
        return jsonEvent.toString();
    }
}
