/*
 * Reads the host application's version code from the package manager. Any failure gives -1, and
 * toContextInfo returns the same number.
 */
package com.v3d.equalcore.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

/**
 * Information on the application that embeds the SDK.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * @return the application's version code, or -1 when it can't be read
     */
    public static int getVersionCode(@NonNull Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The long version code is narrowed to int, which keeps only its low 32 bits.
            return (int) info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return -1;
        }
    }

    /**
     * @return the version of the application sent with the configuration requests: its version code
     */
    public static int toContextInfo(@NonNull Context context) {
        // Returns exactly what getVersionCode returns, including -1 on failure.
        return getVersionCode(context);
    }
}
