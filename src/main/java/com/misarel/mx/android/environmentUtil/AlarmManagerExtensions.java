/*
 * Mixin adding an exact-alarm call across API levels to anything exposing an AlarmManager.
 */
package com.misarel.mx.android.environmentUtil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

public interface AlarmManagerExtensions {
    AlarmManager am();

    default void setExactCompat(int type, long triggerAtMillis, PendingIntent pendingIntent) {
        // setExact exists only from API 19; older levels fall back to set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am().setExact(type, triggerAtMillis, pendingIntent);
        } else {
            am().set(type, triggerAtMillis, pendingIntent);
        }
    }
}
