/*
 * A React Native native module, registered under the name "RNOpenEspecificsSettings", that opens a
 * system settings screen picked by a string key sent from JavaScript. The one bridge method maps
 * the key to a settings intent action, silently ignores unknown keys, and starts the intent
 * through the application context passed in at construction.
 */
package com.alvelix.id.opensettings;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNOpenEspecificsSettingsModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext reactContext;
    
    public RNOpenEspecificsSettingsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNOpenEspecificsSettings";
    }

    @ReactMethod
    public void openSettings(final String actionName) {
        Intent intent = null;
        if("general".equals(actionName)) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Only the app-details screen needs a data URI, because that action targets one
            // package, here this app's own package name.
            intent.setData(Uri.fromParts("package", this.reactContext.getPackageName(), null));
        }else if("location".equals(actionName)) {
            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        }else if("network".equals(actionName)) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }else if("security".equals(actionName)) {
            intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        }else if("deviceinfo".equals(actionName)) {
            intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
        }else if("backup".equals(actionName)) {
            intent = new Intent(Settings.ACTION_PRIVACY_SETTINGS);
        }else if("sound".equals(actionName)) {
            intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
        }else if("home".equals(actionName)) {
            intent = new Intent(Settings.ACTION_HOME_SETTINGS);
        }else if("date".equals(actionName)) {
            intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        }else if("applications".equals(actionName)) {
            intent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
        } else {
            // Unknown keys, and null (equals on the literal returns false), end here: nothing
            // opens and JavaScript gets no error, since the method returns void.
            return;
        }
        
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, which the React application context is not.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.reactContext.startActivity(intent);
    }
}
