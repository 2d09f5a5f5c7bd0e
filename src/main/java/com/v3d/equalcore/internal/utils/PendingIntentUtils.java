/*
 * Returns a new broadcast PendingIntent: a matching existing one is cancelled first, so the second
 * lookup with the same arguments creates a new intent instead of reusing the old one.
 */
package com.v3d.equalcore.internal.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.v3d.equalcore.external.compat.PendingIntentCompat;

public class PendingIntentUtils {

    public static PendingIntent cancelAndGetBroadcast(Context context, int requestCode,
                                                      Intent intent, int flags) {
        PendingIntent pendingIntent = PendingIntentCompat.getBroadcast(context, requestCode,
                intent, flags);
        if (pendingIntent != null) {
            pendingIntent.cancel();
        }
        return PendingIntentCompat.getBroadcast(context, requestCode, intent, flags);
    }
}
