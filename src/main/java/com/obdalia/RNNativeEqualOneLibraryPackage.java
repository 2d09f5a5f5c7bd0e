/*
 * A React Native package that exposes exactly one native module, built with the React application
 * context it is handed.
 */
package com.obdalia;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

public class RNNativeEqualOneLibraryPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // singletonList gives a fixed-size list, and each call builds a new module.
        return Collections.singletonList(new RNNativeEqualOneLibraryModule(reactContext));
    }
}
