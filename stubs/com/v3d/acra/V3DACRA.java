// Stand-in for the crash-reporting library (crash monitoring service): records crash times locally, sends nothing.
package com.v3d.acra;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class V3DACRA {

    private static final String PREFS = "v3d_acra_crashes";
    private static final Map<String, String> customData = new HashMap<>();
    private static SharedPreferences crashes;

    private V3DACRA() {
    }

    public static synchronized void init(Context context, String endpoint, boolean report, String id, int days,
                                         String action, String packageName, int versionCode, String versionName) {
        if (crashes != null) {
            return;
        }
        crashes = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            crashes.edit().putLong(String.valueOf(System.nanoTime()), System.currentTimeMillis()).commit();
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }

    public static synchronized void putCustomData(String key, String value) {
        customData.put(key, value);
    }

    /** Counts the crashes recorded between from and to (null: no bound). */
    public static synchronized int getCountCrashes(boolean unhandled, int limit, Date from, Date to) {
        if (crashes == null) {
            return 0;
        }
        int count = 0;
        for (Object time : crashes.getAll().values()) {
            long at = (Long) time;
            if ((from == null || at >= from.getTime()) && (to == null || at <= to.getTime())) {
                count++;
            }
        }
        return limit >= 0 ? Math.min(count, limit) : count;
    }

    public static synchronized void resetCrashes() {
        if (crashes != null) {
            crashes.edit().clear().apply();
        }
    }
}
