/* Stand-in for the React Native host (its runtime is native code that cannot load here): only the members the app calls. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

public class ReactContext extends ContextWrapper {
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** Host side: the activity that React Native shows now. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public boolean hasActiveCatalystInstance() {
        // Always true here, unlike React Native, which checks for a running JavaScript instance.
        return true;
    }

    /** The host's JavaScript side: events reach it as printed lines. */
    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        // The class argument is ignored: every module asked for is this emitter.
        return (T) (DeviceEventManagerModule.RCTDeviceEventEmitter) (eventName, data) ->
                System.out.println("event " + eventName + " " + data);
    }
}
