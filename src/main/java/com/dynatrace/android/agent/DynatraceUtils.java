/*
 * Copies React Native bridge maps and arrays into plain Java HashMap and ArrayList trees.
 * toHashMap and toArrayList call each other for nested Map and Array values, so nesting of any
 * depth becomes standard collections. Scalars keep their JavaScript kind, except that every number
 * becomes a Double.
 */
package com.dynatrace.android.agent;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import java.util.ArrayList;
import java.util.HashMap;

class DynatraceUtils {
  static HashMap<String, Object> toHashMap(ReadableMap readableMap) {
    HashMap<String, Object> result = new HashMap<>();
    // Each key is visited once; a Null value is stored as a real null entry, so containsKey still
    // reports that key.
    ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();

      Object parsedObject;

      switch (readableMap.getType(key)) {
        case Null:
          parsedObject = null;
          break;
        case Boolean:
          parsedObject = readableMap.getBoolean(key);
          break;
        case Number:
          // JavaScript has a single number type, so integers come back as Double as well: a value
          // of 3 is stored as 3.0.
          parsedObject = readableMap.getDouble(key);
          break;
        case String:
          parsedObject = readableMap.getString(key);
          break;
        case Map:
          parsedObject = toHashMap(readableMap.getMap(key));
          break;
        case Array:
          parsedObject = toArrayList(readableMap.getArray(key));
          break;
        default:
          // A type outside the six handled cases aborts the whole conversion, including any
          // enclosing call, and no partial map is returned.
          throw new IllegalArgumentException("Could not convert object with key: " + key + ".");
      }

      result.put(key, parsedObject);
    }

    return result;
  }

  private static ArrayList<Object> toArrayList(ReadableArray readableArray) {
    // The list is presized to the element count, and the loop reads the size only once.
    ArrayList<Object> result = new ArrayList<>(readableArray.size());
    for (int i = 0, size = readableArray.size(); i < size; i++) {
      Object parsedObject;
      switch (readableArray.getType(i)) {
        case Null:
          parsedObject = null;
          break;
        case Boolean:
          parsedObject = readableArray.getBoolean(i);
          break;
        case Number:
          parsedObject = readableArray.getDouble(i);
          break;
        case String:
          parsedObject = readableArray.getString(i);
          break;
        case Map:
          parsedObject = toHashMap(readableArray.getMap(i));
          break;
        case Array:
          parsedObject = toArrayList(readableArray.getArray(i));
          break;
        default:
          throw new IllegalArgumentException("Could not convert object at index: " + i + ".");
      }
      // Null elements are added too, so indices in the result match the source array.
      result.add(parsedObject);
    }

    return result;
  }
}
