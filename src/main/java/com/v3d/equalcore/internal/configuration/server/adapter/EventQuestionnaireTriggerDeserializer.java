/*
 * Gson adapter that builds an EventQuestionnaireTrigger from a JSON object: an optional type
 * string plus a list of trigger parameters, each deserialized through the context.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.v3d.equalcore.internal.configuration.server.model.event.questionnaire.EventQuestionnaireTrigger;
import com.v3d.equalcore.internal.configuration.server.model.event.questionnaire.EventQuestionnaireTriggerParameter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class EventQuestionnaireTriggerDeserializer implements JsonDeserializer<EventQuestionnaireTrigger> {

  @Override
  public EventQuestionnaireTrigger deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    EventQuestionnaireTrigger eventQuestionnaireTrigger = new EventQuestionnaireTrigger();
    JsonObject jsonObject = (JsonObject) json;

    // Read as a string; getAsString also renders a number, so 3 becomes "3".
    if (jsonObject.has("type")) {
      eventQuestionnaireTrigger.setType(jsonObject.get("type").getAsString());
    }

    ArrayList<EventQuestionnaireTriggerParameter> eventQuestionnaireTriggers = new ArrayList<>();
    JsonElement listJsonElement = jsonObject.get("trigger_parameter");
    // trigger_parameter may hold one object or an array, giving one or many entries; a missing key
    // or another type still sets an empty list.
    if (listJsonElement instanceof JsonObject) {
      eventQuestionnaireTriggers.add(context.deserialize(listJsonElement, EventQuestionnaireTriggerParameter.class));
    } else if (listJsonElement instanceof JsonArray) {
      JsonArray jsonArray = (JsonArray) listJsonElement;
      for (int i = 0; i < jsonArray.size(); i++) {
        eventQuestionnaireTriggers.add(context.deserialize(jsonArray.get(i), EventQuestionnaireTriggerParameter.class));
      }
    }
    eventQuestionnaireTrigger.setEventQuestionnaireTriggerParameters(eventQuestionnaireTriggers);

    return eventQuestionnaireTrigger;
  }
}
