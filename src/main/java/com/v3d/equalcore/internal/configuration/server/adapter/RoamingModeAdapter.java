/*
 * Maps a JSON primitive to the first RoamingMode matching its name, ignoring case, or its ordinal
 * as decimal text. Anything else, including objects, arrays and JsonNull, ends at OFF.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.v3d.equalcore.external.manager.RoamingMode;

import java.lang.reflect.Type;

/**
 * Reads a RoamingMode given by its index or its name (any case); anything else is OFF.
 */
public class RoamingModeAdapter implements JsonDeserializer<RoamingMode> {

  @Override
  public RoamingMode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    String value = json.isJsonPrimitive() ? json.getAsString().trim() : "";
    for (RoamingMode candidate : RoamingMode.values()) {
      // Ordinal matching ties the accepted numbers to declaration order; inserting a RoamingMode
      // constant renumbers the ones after it.
      if (candidate.name().equalsIgnoreCase(value) || String.valueOf(candidate.ordinal()).equals(value)) {
        return candidate;
      }
    }
    return RoamingMode.OFF;
  }
}
