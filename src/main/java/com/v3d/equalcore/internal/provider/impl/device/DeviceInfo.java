/*
 * Wraps a Context to read this app's own package version, the device build constants and the
 * telephony device id. The version lookups catch any exception and fall back to -1 or null.
 * getDeviceId queries the telephony service only after the injected PermissionChecker reports
 * READ_PHONE_STATE as granted, and returns null otherwise.
 */
package com.v3d.equalcore.internal.provider.impl.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

/**
 * Utility class to get android device info.
 */
public class DeviceInfo {

    /**
     * Context
     */
    private final @NonNull Context context;

    /**
     * Used only by getDeviceId.
     */
    private final @NonNull PermissionChecker permissionChecker;

    /**
     * Constructor.
     */
    public DeviceInfo(@NonNull Context ctx, @NonNull PermissionChecker permissionChecker) {
        super();
        this.context = ctx;
        this.permissionChecker = permissionChecker;
    }

    /**
     * @return application version code, -1 if not available.
     */
    public int getVersionCode() {
        int versionCode;

        try {
            // Looks up the package info for the app's own package name with no flags. Any
            // exception, not only a missing package, is caught below, so callers never see a
            // failure, only the -1 sentinel.
            final PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            versionCode = -1;
        }

        return versionCode;
    }

    /**
     * @return application version name.
     */
    public @Nullable String getVersionName() {
        String versionName;

        try {
            // Same lookup as getVersionCode. A failure yields null, and versionName itself may
            // also be null when the package declares none.
            final PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            versionName = null;
        }

        return versionName;
    }
    /**
     * Get manufacturer.
     * @return manufacturer
     */
    public @NonNull String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Get model.
     * @return model
     */
    public @NonNull String getModel() {
        return Build.MODEL;
    }

    /**
     * Get os release
     */
    public @NonNull String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return the device id.
     */
    public String getDeviceId(){
        // The permission is checked first because the telephony call needs READ_PHONE_STATE. When
        // it is not granted, null is returned and the service is never called.
        if(permissionChecker.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        else {
            return null;
        }
    }
}
