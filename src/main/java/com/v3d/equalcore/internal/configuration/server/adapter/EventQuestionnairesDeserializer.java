/*
 * Gson adapter that builds EventQuestionnaires from a JSON object: an optional GPS block, an
 * optional maximum survey count, and the list of questionnaires, each deserialized through the
 * context.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.v3d.equalcore.internal.configuration.server.model.Gps;
import com.v3d.equalcore.internal.configuration.server.model.event.questionnaire.EventQuestionnaire;
import com.v3d.equalcore.internal.configuration.server.model.event.questionnaire.EventQuestionnaires;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class EventQuestionnairesDeserializer implements JsonDeserializer<EventQuestionnaires> {

  @Override
  public EventQuestionnaires deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    EventQuestionnaires eventQuestionnaires = new EventQuestionnaires();
    JsonObject jsonObject = (JsonObject) json;

    // The gps object goes through the context as a Gps, so the registered adapter or default
    // mapping applies; when absent, setGps is not called.
    if (jsonObject.has("gps")) {
      eventQuestionnaires.setGps(context.deserialize(jsonObject.get("gps"), Gps.class));
    }

    if (jsonObject.has("maximum_survey")) {
      eventQuestionnaires.setMaximumSurvey(jsonObject.get("maximum_survey").getAsInt());
    }

    ArrayList<EventQuestionnaire> eventQuestionnairesList = new ArrayList<>();
    JsonElement listJsonElement = jsonObject.get("event_questionnaire");
    // event_questionnaire may be one object or an array; a missing key or another type sets an
    // empty list, never leaving it unset.
    if (listJsonElement instanceof JsonObject) {
      eventQuestionnairesList.add(context.deserialize(listJsonElement, EventQuestionnaire.class));
    } else if (listJsonElement instanceof JsonArray) {
      JsonArray jsonArray = (JsonArray) listJsonElement;
      for (int i = 0; i < jsonArray.size(); i++) {
        eventQuestionnairesList.add(context.deserialize(jsonArray.get(i), EventQuestionnaire.class));
      }
    }
    eventQuestionnaires.setEventQuestionnaires(eventQuestionnairesList);

    return eventQuestionnaires;
  }
}
