/*
 * Defines the SDK's named property keys as typed constants on a PropertyKey subclass, some with
 * defaults and two marked persistent. It also offers a reflective lookup that finds a constant by
 * its Java field name. Each key here carries only a name, a type and an optional default.
 */
package com.misarel.sdk.api;

import android.content.res.Configuration;
import android.os.Bundle;

import com.misarel.mx.android.environmentUtil.CallState;
import com.misarel.mx.android.environmentUtil.TrimMemoryHint;
import com.misarel.sdk.androidlib.env.AppInfo;
import com.misarel.sdk.androidlib.services.DisplayState;
import com.misarel.sdk.api.events.TelemetryConfig;
import com.misarel.sdk.javalib.configuration.PropertyKey;

public class SdkProperties<DataType> extends PropertyKey<DataType> {

    public static final PropertyKey<String> SDK_VERSION = new SdkProperties<>("SdkVersion", "<unknown>");
    public static final PropertyKey<AppInfo> PREVIOUS_APP = new SdkProperties<>("PreviousApp");
    public static final PropertyKey<Boolean> IGNORE_MODULE_INIT_FAILURES = new SdkProperties<>("IgnoreModuleInitFailures", true);
    public static final PropertyKey<String> SERVER_KEY = new SdkProperties<>("serverKey");
    @Deprecated
    public static final PropertyKey<Integer> USER_KEY = new SdkProperties<>("userKey");
    public static final PropertyKey<String> GLOBAL_USER_KEY = new SdkProperties<>("globalUserKey");
    public static final PropertyKey<String> USER_UUID = new SdkProperties<>("uuidUser");
    public static final PropertyKey<String> PARTNER_DEPT = new SdkProperties<>("partnerDept");
    /**
     * The explicit <String> is needed because a diamond followed by a chained call is inferred
     * without the target type, which would give SdkProperties<Object>.
     */
    public static final PropertyKey<String> FCM_TOKEN = new SdkProperties<String>("fcmKey").makePersistent();
    public static final PropertyKey<Bundle> FCM_DATA = new SdkProperties<>("fcmData");
    public static final PropertyKey<TrimMemoryHint> MEMORY_HINT = new SdkProperties<>("MemoryHint");
    public static final PropertyKey<Boolean> SCREEN_INTERACTIVE = new SdkProperties<>("ScreenInteractive");
    public static final PropertyKey<Configuration> DEVICE_CONFIGURATION = new SdkProperties<>("DeviceConfiguration");
    public static final PropertyKey<Boolean> POWER_SAVE_WHITELIST = new SdkProperties<>("PowerSaveWhitelist");
    public static final PropertyKey<Boolean> OVERLAY_PERMISSION = new SdkProperties<>("OverlayPermission");
    public static final PropertyKey<CallState> CALL_STATE = new SdkProperties<>("CallState");
    /**
     * The default is a single TelemetryConfig, created when the class loads.
     */
    public static final PropertyKey<TelemetryConfig> TELEMETRY = new SdkProperties<TelemetryConfig>("Telemetry", new TelemetryConfig()).makePersistent();
    public static final PropertyKey<DisplayState> DISPLAY_STATE = new SdkProperties<>("DisplayState");
    public static final PropertyKey<Integer> CLIENT_THEME_COLOR_RES = new SdkProperties<>("Theme Color");
    public static final PropertyKey<Boolean> PERMISSION_NOTIFICATION = new SdkProperties<>("User Has Granted Permission");

    /**
     * The easy name differs from the field name: FCM_TOKEN's easy name is "fcmKey".
     */
    public SdkProperties(String easyName, DataType defaultValue) {
        super(easyName, defaultValue);
    }

    public SdkProperties(String easyName) {
        super(easyName);
    }

    @SuppressWarnings("unchecked")
    public static <T> SdkProperties<T> getPropertyKey(String key) {
        // Looks up the public field name, not the easy name: "FCM_TOKEN" finds the key, while
        // "fcmKey" returns null. Any reflection failure also yields null, including an instance
        // field read with a null target.
        if (key == null) {
            return null;
        }
        try {
            // T is not checked, so asking for the wrong type fails only later, when a value is
            // cast.
            return (SdkProperties<T>) SdkProperties.class.getField(key).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
