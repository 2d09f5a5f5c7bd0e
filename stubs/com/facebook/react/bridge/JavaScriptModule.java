/* Stand-in for the React Native host (its runtime is native code that cannot load here): only the members the app calls. */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
