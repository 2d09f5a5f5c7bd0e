package com.v3d.equalcore.external.compat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This class use to help for IMMUTABLE management
 */
public class PendingIntentCompat {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private PendingIntentCompat() {
    }

    /**
     * Add the immutable flag to the given flags on recent android versions
     *
     * @param flags flags requested by the caller
     * @return flags to use
     */
    private static int getFlags(int flags) {
        // The immutable flag is added only from API 24 upward, and the caller cannot opt out
        // there. For example, FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE on
        // API 31, but is passed through unchanged on API 23.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    /**
     * Call PendingIntent.getActivity
     *
     * @return PendingIntent
     */
    @Nullable
    public static PendingIntent getActivity(@NonNull Context context, int requestCode, @NonNull Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, getFlags(flags));
    }


    /**
     * Call PendingIntent.getService
     *
     * @return PendingIntent
     */
    @Nullable
    public static PendingIntent getService(@NonNull Context context, int requestCode, @NonNull Intent intent, int flags) {
        return PendingIntent.getService(context, requestCode, intent, getFlags(flags));
    }

    /**
     * Call PendingIntent.getBroadcast
     *
     * @return PendingIntent
     */
    @Nullable
    public static PendingIntent getBroadcast(@NonNull Context context, int requestCode, @NonNull Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, getFlags(flags));
    }

}
