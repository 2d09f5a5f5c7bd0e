/*
 * Maps a JSON primitive to the first ClusterStatus whose name matches it, ignoring case, or whose
 * ordinal equals it as decimal text. Other JSON and unmatched values give MASTER.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.v3d.equalcore.external.ClusterStatus;

import java.lang.reflect.Type;

/**
 * Reads a ClusterStatus given by its index or its name (any case); anything else is MASTER.
 */
public class ClusterStatusAdapter implements JsonDeserializer<ClusterStatus> {

  @Override
  public ClusterStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    String value = json.isJsonPrimitive() ? json.getAsString().trim() : "";
    for (ClusterStatus candidate : ClusterStatus.values()) {
      // Text is trimmed first, so " 0 " matches ordinal 0, but "00" or "0.0" matches nothing and
      // falls back to MASTER.
      if (candidate.name().equalsIgnoreCase(value) || String.valueOf(candidate.ordinal()).equals(value)) {
        return candidate;
      }
    }
    return ClusterStatus.MASTER;
  }
}
