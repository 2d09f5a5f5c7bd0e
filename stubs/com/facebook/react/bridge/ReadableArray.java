/* Stand-in for the React Native host (its runtime is native code that cannot load here): only the members the app calls. */
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);

    double getDouble(int index);

    int getInt(int index);
}
