/* Stand-in for the React Native host (its runtime is native code that cannot load here): only the members the app calls. */
package com.facebook.react;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {
    /**
     * One manager per activity here; React Native's activity takes the one the application's host
     * holds.
     */
    private final ReactInstanceManager reactInstanceManager = new ReactInstanceManager();

    protected ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
}
