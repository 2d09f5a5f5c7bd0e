/* Stand-in for the React Native host (its runtime is native code that cannot load here): only the members the app calls. */
package com.facebook.react;

import com.facebook.react.bridge.ReactContext;

public class ReactInstanceManager {
    /**
     * Static, so every manager here shares one context, unlike React Native, where each manager
     * holds its own.
     */
    private static ReactContext currentReactContext;

    /** Host side: the context that JavaScript runs in now. */
    public static void setCurrentReactContext(ReactContext context) {
        currentReactContext = context;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }
}
