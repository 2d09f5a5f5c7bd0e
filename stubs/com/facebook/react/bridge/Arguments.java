/* Stand-in for the React Native host (its runtime is native code that cannot load here): only the members the app calls. */
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;

public class Arguments {
    /** The types React Native's bridge hands to JavaScript as a promise's value or a callback's arguments. */
    private static final List<Class<?>> TO_JAVASCRIPT = Arrays.asList(Boolean.class, Integer.class, Double.class, Float.class,
            String.class, WritableNativeMap.class, WritableNativeArray.class);

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    /** As React Native converts a promise's value or a callback's arguments for JavaScript: any other type throws. */
    public static WritableNativeArray fromJavaArgs(Object[] args) {
        for (Object argument : args) {
            if (argument != null && !TO_JAVASCRIPT.contains(argument.getClass())) {
                throw new RuntimeException("Cannot convert argument of type " + argument.getClass());
            }
        }
        return WritableNativeArray.of(Arrays.asList(args));
    }
}
