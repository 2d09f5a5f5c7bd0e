/*
 * Builds the object with its no-argument constructor, then walks the class and its superclasses
 * and fills each field whose key is present. Non-list values go to the context, or are read
 * recursively when their class is nested. List values are first turned into a JSON array.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a model object field by field from its SerializedName keys. The XML the portal sends gives
 * one object where a list has a single entry, so a list field also takes one object (a list of one),
 * and an empty element (an empty string) gives an empty list. Field values go through the context,
 * so the adapters registered for their types apply; the classes named as nested are read the same
 * lenient way.
 */
public abstract class ListWrappingAdapter<T> implements JsonDeserializer<T> {

  private final Class<T> type;
  private final List<Class<?>> nested;

  protected ListWrappingAdapter(@NonNull Class<T> type, Class<?>... nested) {
    this.type = type;
    this.nested = Arrays.asList(nested);
  }

  @Override
  public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    return read(json, type, context);
  }

  @NonNull
  <V> V read(JsonElement json, @NonNull Class<V> valueType, @NonNull JsonDeserializationContext context) {
    try {
      V result = valueType.getDeclaredConstructor().newInstance();
      // The instance is created before this check, so null, JsonNull or non-object input yields a
      // default instance, not null.
      if (json == null || !json.isJsonObject()) {
        return result;
      }
      JsonObject object = json.getAsJsonObject();
      for (Class<?> c = valueType; c != Object.class; c = c.getSuperclass()) {
        for (Field field : c.getDeclaredFields()) {
          SerializedName name = field.getAnnotation(SerializedName.class);
          // Fields without SerializedName, or whose key is absent, keep the value the constructor
          // gave them.
          if (name == null || !object.has(name.value())) {
            continue;
          }
          Object value = readValue(object.get(name.value()), field, context);
          // A null result is not written into a primitive field, since Field.set would throw; the
          // field keeps its default, so an int stays 0.
          if (value != null || !field.getType().isPrimitive()) {
            field.setAccessible(true);
            field.set(result, value);
          }
        }
      }
      return result;
    } catch (ReflectiveOperationException e) {
      throw new JsonParseException(e);
    }
  }

  private Object readValue(JsonElement value, Field field, JsonDeserializationContext context) {
    if (!List.class.isAssignableFrom(field.getType())) {
      return nested.contains(field.getType()) ? read(value, field.getType(), context) : context.deserialize(value, field.getGenericType());
    }
    JsonArray array = new JsonArray();
    if (value.isJsonArray()) {
      array = value.getAsJsonArray();
    } else if (!(value.isJsonPrimitive() && value.getAsString().isEmpty())) {
      array.add(value);
    }
    // Requires the field to be declared with a type argument, such as List<Question>; a raw List
    // fails this cast.
    Type elementType = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
    if (!nested.contains(elementType)) {
      return context.deserialize(array, field.getGenericType());
    }
    // The context makes an empty list of the declared type, matching what Gson would create;
    // elements are then added one by one through the lenient read.
    List<Object> list = context.deserialize(new JsonArray(), field.getGenericType());
    for (JsonElement element : array) {
      list.add(read(element, (Class<?>) elementType, context));
    }
    return list;
  }
}
