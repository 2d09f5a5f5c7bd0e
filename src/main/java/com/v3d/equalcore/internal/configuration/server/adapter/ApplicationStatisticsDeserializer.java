/*
 * Gson adapter that builds ApplicationStatisticsParameters from a JSON object, copying three
 * optional integers and collecting the regex entries into a list. Each regex entry is delegated to
 * the context, so whatever adapter is registered for ApplicationStatisticsRegex handles it.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats.ApplicationStatisticsParameters;
import com.v3d.equalcore.internal.configuration.server.model.slm.applicationstats.ApplicationStatisticsRegex;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ApplicationStatisticsDeserializer implements JsonDeserializer<ApplicationStatisticsParameters> {

  @Override
  public ApplicationStatisticsParameters deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    ApplicationStatisticsParameters applicationStatisticsParameters = new ApplicationStatisticsParameters();
    // The cast assumes a JSON object; any other element type throws ClassCastException rather than
    // JsonParseException.
    JsonObject jsonObject = (JsonObject) json;

    // An absent key leaves the setter uncalled, so the model keeps its own default; getAsInt also
    // accepts numeric strings, so "60" and 60 both give 60.
    if (jsonObject.has("interval")) {
      applicationStatisticsParameters.setInterval(jsonObject.get("interval").getAsInt());
    }

    if (jsonObject.has("technology_detail")) {
      applicationStatisticsParameters.setTechnologyDetail(jsonObject.get("technology_detail").getAsInt());
    }

    if (jsonObject.has("monitoring_conditions")) {
      applicationStatisticsParameters.setMonitoringConditions(jsonObject.get("monitoring_conditions").getAsInt());
    }

    ArrayList<ApplicationStatisticsRegex> applicationStatisticsRegexes = new ArrayList<>();
    JsonElement listJsonElement = jsonObject.get("application_statistics_regex");
    // One object or an array is accepted, giving a list of one or many; a missing key or any other
    // type yields an empty list, which is still set.
    if (listJsonElement instanceof JsonObject) {
      applicationStatisticsRegexes.add(context.deserialize(listJsonElement, ApplicationStatisticsRegex.class));
    } else if (listJsonElement instanceof JsonArray) {
      JsonArray jsonArray = (JsonArray) listJsonElement;
      for (int i = 0; i < jsonArray.size(); i++) {
        applicationStatisticsRegexes.add(context.deserialize(jsonArray.get(i), ApplicationStatisticsRegex.class));
      }
    }
    applicationStatisticsParameters.setApplicationStatisticsRegex(applicationStatisticsRegexes);
    return applicationStatisticsParameters;
  }
}
