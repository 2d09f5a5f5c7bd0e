/*
 * Gson adapter for SsmChainedTest: reads the enable flag and each chainedtest scenario, which may
 * be one object or an array. Each scenario is first built by the context, then its triggers and
 * filters are replaced with lists parsed from the raw object, where both sit under a wrapper, as
 * in "triggers": {"trigger": ...} and "filters": {"filter": ...}. parseTriggers and parseFilters
 * share this shape and return empty lists when the wrapper or inner key is missing.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.v3d.equalcore.internal.configuration.server.model.SsmChainedTest;
import com.v3d.equalcore.internal.configuration.server.model.SsmChainedtestScenario;
import com.v3d.equalcore.internal.configuration.server.model.steps.TestFilter;
import com.v3d.equalcore.internal.configuration.server.model.steps.TestTrigger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SsmChainedTestDeserializer implements JsonDeserializer<SsmChainedTest> {

  @NonNull
  private List<TestFilter> parseFilters(JsonDeserializationContext context, JsonObject chainedTestObject) {
    List<TestFilter> testFilters = new ArrayList<>();
    if (!chainedTestObject.has("filters")) {
      return testFilters;
    }

    JsonObject filtersObject = chainedTestObject.get("filters").getAsJsonObject();
    JsonElement filtersJsonElement = filtersObject.get("filter");
    if (filtersJsonElement instanceof JsonArray) {
      JsonArray jsonFilters = (JsonArray) filtersJsonElement;
      for (int i = 0; i < jsonFilters.size(); i++) {
        testFilters.add(context.deserialize(jsonFilters.get(i), TestFilter.class));
      }
    } else if (filtersJsonElement instanceof JsonObject) {
        testFilters.add(context.deserialize(filtersJsonElement, TestFilter.class));
    }
    return testFilters;
  }

  @NonNull
  private List<TestTrigger> parseTriggers(JsonDeserializationContext context, JsonObject chainedTestObject) {
    List<TestTrigger> triggers = new ArrayList<>();
    if (!chainedTestObject.has("triggers")) {
      return triggers;
    }

    JsonObject triggerObject = chainedTestObject.get("triggers").getAsJsonObject();
    JsonElement triggerJsonElement = triggerObject.get("trigger");
    if (triggerJsonElement instanceof JsonArray) {
      JsonArray jsonTriggers = (JsonArray) triggerJsonElement;
      for (int i = 0; i < jsonTriggers.size(); i++) {
        triggers.add(context.deserialize(jsonTriggers.get(i), TestTrigger.class));
      }
    } else if (triggerJsonElement instanceof JsonObject) {
        triggers.add(context.deserialize(triggerJsonElement, TestTrigger.class));
    }
    return triggers;
  }

  @Override
  public SsmChainedTest deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

    // Initialize return value
    SsmChainedTest ssmChainedTest = new SsmChainedTest();

    // Fill fields
    JsonObject jsonObject = (JsonObject) json;
    ArrayList<SsmChainedtestScenario> ssmChainedtestScenarios = new ArrayList<>();

    // Get enable as boolean
    if (jsonObject.has("enable")) {
      // The key is enable, not enabled as in the OCM adapter; getAsBoolean takes JSON booleans or
      // the string "true".
      ssmChainedTest.setEnable(jsonObject.get("enable").getAsBoolean());
    }

    // Get Ssm ChainedtestScenario as custom class
    if (jsonObject.has("chainedtest")) {
      JsonElement listJsonElement = jsonObject.get("chainedtest");
      if (listJsonElement instanceof JsonArray) {
        JsonArray jsonArray = (JsonArray) listJsonElement;
        for (int i = 0; i < jsonArray.size(); i++) {
          // The context result has its triggers and filters replaced right after, so those two
          // fields always come from parseTriggers and parseFilters, never from the context's own
          // mapping.
          SsmChainedtestScenario ssmChainedtestScenario = context.deserialize(jsonArray.get(i), SsmChainedtestScenario.class);

          // Each array item must be an object, or getAsJsonObject throws IllegalStateException.
          JsonObject chainedtestObject = jsonArray.get(i).getAsJsonObject();

          ssmChainedtestScenario.setTriggers(parseTriggers(context, chainedtestObject));

          ssmChainedtestScenario.setFilters(parseFilters(context, chainedtestObject));

          ssmChainedtestScenarios.add(ssmChainedtestScenario);
        }
      } else if (listJsonElement instanceof JsonObject) {
        // The single-object form goes through the same steps, so {"chainedtest": {"triggers":
        // {"trigger": {...}}}} yields one scenario with one trigger and no filters.
        JsonObject chainedtestObject = (JsonObject) listJsonElement;
        SsmChainedtestScenario ssmChainedtestScenario = context.deserialize(chainedtestObject, SsmChainedtestScenario.class);

        ssmChainedtestScenario.setTriggers(parseTriggers(context, chainedtestObject));

        ssmChainedtestScenario.setFilters(parseFilters(context, chainedtestObject));

        ssmChainedtestScenarios.add(ssmChainedtestScenario);
      }
    }
    // Set even when chainedtest is absent or of another type, leaving an empty list.
    ssmChainedTest.setSsmChainedtestScenarios(ssmChainedtestScenarios);

    return ssmChainedTest;
  }
}
