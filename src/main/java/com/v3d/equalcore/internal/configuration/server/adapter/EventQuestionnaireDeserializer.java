/*
 * Gson adapter that builds an EventQuestionnaire from a JSON object: four optional integer
 * settings are copied directly, and the trigger entries are gathered into a list whose elements
 * are deserialized through the context.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.v3d.equalcore.internal.configuration.server.model.event.questionnaire.EventQuestionnaire;
import com.v3d.equalcore.internal.configuration.server.model.event.questionnaire.EventQuestionnaireTrigger;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class EventQuestionnaireDeserializer implements JsonDeserializer<EventQuestionnaire> {

  @Override
  public EventQuestionnaire deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    EventQuestionnaire eventQuestionnaire = new EventQuestionnaire();
    // The cast assumes a JSON object; any other element throws ClassCastException.
    JsonObject jsonObject = (JsonObject) json;

    // Each of the four keys is optional; when absent the setter is skipped and the model's default
    // stays.
    if (jsonObject.has("identifier")) {
      eventQuestionnaire.setIdentifier(jsonObject.get("identifier").getAsInt());
    }

    if (jsonObject.has("survey_id")) {
      eventQuestionnaire.setSurveyId(jsonObject.get("survey_id").getAsInt());
    }

    if (jsonObject.has("redisplay_delay")) {
      eventQuestionnaire.setRedisplayDelay(jsonObject.get("redisplay_delay").getAsInt());
    }

    if (jsonObject.has("validity_duration")) {
      eventQuestionnaire.setValidityDuration(jsonObject.get("validity_duration").getAsInt());
    }

    ArrayList<EventQuestionnaireTrigger> eventQuestionnaireTriggers = new ArrayList<>();
    JsonElement listJsonElement = jsonObject.get("trigger");
    // The trigger key may hold one object or an array, giving one or many triggers; when it is
    // missing or of another type the list is set empty, so the trigger list is never left unset.
    if (listJsonElement instanceof JsonObject) {
      eventQuestionnaireTriggers.add(context.deserialize(listJsonElement, EventQuestionnaireTrigger.class));
    } else if (listJsonElement instanceof JsonArray) {
      JsonArray jsonArray = (JsonArray) listJsonElement;
      for (int i = 0; i < jsonArray.size(); i++) {
        eventQuestionnaireTriggers.add(context.deserialize(jsonArray.get(i), EventQuestionnaireTrigger.class));
      }
    }
    eventQuestionnaire.setEventQuestionnaireTriggers(eventQuestionnaireTriggers);

    return eventQuestionnaire;
  }
}
