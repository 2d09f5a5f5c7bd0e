/* Stand-in for the React Native host (its runtime is native code that cannot load here): only the members the app calls. */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    HashMap<String, Object> toHashMap();

    boolean hasKey(String name);

    boolean getBoolean(String name);

    ReadableMapKeySetIterator keySetIterator();
}
