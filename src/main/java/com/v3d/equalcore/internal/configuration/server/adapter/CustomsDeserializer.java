/*
 * Gson adapter that turns a JSON object into Customs by reading three independent groups, under
 * the keys integer, double and string, each into a list of Custom id and label entries. Parsing is
 * lenient: malformed entries are dropped rather than failing the whole object.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.v3d.android.library.ticket.configuration.Custom;
import com.v3d.equalcore.internal.configuration.server.model.ticket.Customs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomsDeserializer implements JsonDeserializer<Customs> {

  @NonNull
  private List<Custom> parseCustoms(@NonNull final String customType, @NonNull final JsonObject jsonObject) {
    final List<Custom> customs = new ArrayList<>();

    JsonElement customsJsonElement = jsonObject.get(customType);

    List<JsonObject> customList = new ArrayList<>();
    // A group may be one object or an array; a missing key or any other type leaves the list
    // empty, and array items that are not objects are skipped by the caught exception.
    if (customsJsonElement != null) {
      if (customsJsonElement.isJsonObject()) {
        customList.add(customsJsonElement.getAsJsonObject());
      } else if (customsJsonElement.isJsonArray()) {
        JsonArray jsonArray = customsJsonElement.getAsJsonArray();
        for (int i = 0; i < jsonArray.size(); i++) {
          try {
            customList.add(jsonArray.get(i).getAsJsonObject());
          } catch (Exception ignored) {}
        }
      }
    }

    for (JsonObject custom : customList) {
      // An entry missing id or label throws inside the try and is skipped, so {"id":"a"} alone
      // adds nothing.
      try {
        final String id = custom.get("id").getAsString();
        final String label = custom.get("label").getAsString();
        customs.add(new Custom(id, label));
      } catch (Exception ignored) {}
    }

    return customs;
  }

  @Override
  public Customs deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

    // Unlike the group contents, a non-object root is not tolerated: getAsJsonObject throws
    // IllegalStateException.
    JsonObject jsonObject = json.getAsJsonObject();

    List<Custom> integers = parseCustoms("integer", jsonObject);
    List<Custom> doubles = parseCustoms("double", jsonObject);
    List<Custom> strings = parseCustoms("string", jsonObject);

    return new Customs(integers, doubles, strings);
  }
}
