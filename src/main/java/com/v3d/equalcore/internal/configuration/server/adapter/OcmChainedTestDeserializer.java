/*
 * Gson adapter that builds an OcmChainedTest from a JSON object: an optional enabled flag and the
 * list of chained-test scenarios, each deserialized through the context.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.v3d.equalcore.internal.configuration.server.model.OcmChainedTest;
import com.v3d.equalcore.internal.configuration.server.model.OcmChainedtestScenario;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class OcmChainedTestDeserializer implements JsonDeserializer<OcmChainedTest> {

  @Override
  public OcmChainedTest deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

    // Initialize return value
    OcmChainedTest ocmChainedTest = new OcmChainedTest();

    // Fill fields
    JsonObject jsonObject = (JsonObject) json;
    ArrayList<OcmChainedtestScenario> ocmChainedtestScenarios = new ArrayList<>();

    // Get enabled as boolean
    if (jsonObject.has("enabled")) {
      // getAsBoolean accepts a JSON boolean or a string, where only "true" in any case gives true,
      // so "yes" gives false.
      ocmChainedTest.setEnabled(jsonObject.get("enabled").getAsBoolean());
    }

    // Get ocmChainedtestScenario as custom class
    if (jsonObject.has("chainedtest")) {
      JsonElement listJsonElement = jsonObject.get("chainedtest");
      // Checks array first, then single object; any other value, such as a string, leaves the list
      // empty, and the list is set even when chainedtest is absent.
      if (listJsonElement instanceof JsonArray) {
        JsonArray jsonArray = (JsonArray) listJsonElement;
        for (int i = 0; i < jsonArray.size(); i++) {
          ocmChainedtestScenarios.add(context.deserialize(jsonArray.get(i), OcmChainedtestScenario.class));
        }
      } else if (listJsonElement instanceof JsonObject) {
        ocmChainedtestScenarios.add(context.deserialize(listJsonElement, OcmChainedtestScenario.class));
      }
    }
    ocmChainedTest.setOcmChainedtestScenario(ocmChainedtestScenarios);

    return ocmChainedTest;
  }
}
