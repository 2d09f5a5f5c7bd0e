/* Stand-in for the React Native host (its runtime is native code that cannot load here): only the members the app calls. */
package com.facebook.react;

import java.util.List;

/** The application that the host asks for the packages of its native modules. */
public interface ReactApplication {
    List<ReactPackage> getPackages();
}
