/*
 * Process-wide cache, backed by a private SharedPreferences file, that records whether the device
 * has been seen as 5 GHz capable. init must run before getInstance, which otherwise throws
 * IllegalStateException.
 */
package com.v3d.equalcore.internal.provider.impl.wifi;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.preferences.SharedPreferencesExtended;

/**
 * Wrapper used to put in cache the compatibility for a particular device
 * e.g. 5ghz support
 */
public class DeviceCompatibilityCache extends SharedPreferencesExtended {

    private static DeviceCompatibilityCache instance;

    private DeviceCompatibilityCache(@NonNull Context context) {
        super(context, "com.v3d.eqcore.device_compatibility_cache", Context.MODE_PRIVATE);
    }

    public synchronized static void init(@NonNull Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton never holds a short-lived
            // context such as an activity.
            instance = new DeviceCompatibilityCache(context.getApplicationContext());
        }
    }

    @NonNull
    public static DeviceCompatibilityCache getInstance() {
        DeviceCompatibilityCache deviceCompatibilityCache = instance;
        if (deviceCompatibilityCache == null) {
            throw new IllegalStateException("DeviceCompatibilityCache must be initialized");
        }
        return deviceCompatibilityCache;
    }

    boolean isFiveGhzCompatible() {
        return getBoolean(FIVE_GHZ_COMPATIBLE_KEY, false);
    }

    void markFiveGhzCompatible(boolean compatible) {
        // The flag only moves from false to true: a false argument never clears it, and an
        // already-true flag skips the write. apply() saves asynchronously.
        if (!isFiveGhzCompatible() && compatible) {
            edit().putBoolean(FIVE_GHZ_COMPATIBLE_KEY, true).apply();
        }
    }

    private static final String FIVE_GHZ_COMPATIBLE_KEY = "five_ghz_compatible";
}
