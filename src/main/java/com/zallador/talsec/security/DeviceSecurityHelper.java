package com.zallador.talsec.security;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * Device security verification - checks if the device has any form
 * of authentication (PIN, password, biometric) configured.
 */
public class DeviceSecurityHelper {
    public final KeyguardManager keyguardManager;

    public DeviceSecurityHelper(@NonNull KeyguardManager manager) {
        keyguardManager = manager;
    }

    /**
     * Check if device has a secure lock screen (PIN/password/biometric).
     *
     * @return true if device is secured, false otherwise
     */
    public boolean isDeviceSecured() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkDeviceSecure();
        } else {
            return checkKeyguardSecure();
        }
    }

    public final boolean checkKeyguardSecure() {
        return keyguardManager.isKeyguardSecure();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public final boolean checkDeviceSecure() {
        return keyguardManager.isDeviceSecure();
    }

    @Nullable
    public static DeviceSecurityHelper fromContext(Context context) {
        KeyguardManager manager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager = context.getSystemService(KeyguardManager.class);
        } else {
            var tag = StringDecoder.decode("");
            manager = (KeyguardManager) context.getSystemService(tag);
        }

        return manager != null ? new DeviceSecurityHelper(manager) : null;
    }
}
