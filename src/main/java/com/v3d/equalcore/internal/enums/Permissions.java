/*
 * Gives each listed Android permission one bit of a long mask, derived from the flag's position,
 * and pairs the flag with its manifest permission name; NONE has neither a bit nor a name.
 */
package com.v3d.equalcore.internal.enums;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The permissions that the device KPI reports, as bits of a mask.
 */
public final class Permissions {

    /**
     * The declaration order fixes the bits: NONE must stay first, and inserting or moving a flag
     * shifts the bits of every flag after it.
     */
    public enum Flag {
        NONE(null),
        ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
        ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
        ACCESS_BACKGROUND_LOCATION(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
        READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
        READ_CALL_LOG(Manifest.permission.READ_CALL_LOG),
        CALL_PHONE(Manifest.permission.CALL_PHONE),
        SEND_SMS(Manifest.permission.SEND_SMS),
        RECEIVE_SMS(Manifest.permission.RECEIVE_SMS),
        READ_SMS(Manifest.permission.READ_SMS),
        RECORD_AUDIO(Manifest.permission.RECORD_AUDIO);

        @Nullable
        private final String permission;

        Flag(@Nullable String permission) {
            this.permission = permission;
        }
    }

    private Permissions() {
    }

    /**
     * @return the bit of the flag, 0 for NONE
     */
    public static long getMask(@NonNull Flag flag) {
        // Subtracting 1 skips NONE: ACCESS_COARSE_LOCATION (ordinal 1) gives 1, READ_PHONE_STATE
        // (ordinal 4) gives 8, and RECORD_AUDIO (ordinal 10) gives 512. A long leaves room for 64
        // flags.
        return flag == Flag.NONE ? 0L : 1L << (flag.ordinal() - 1);
    }

    /**
     * @return the Android permission of the flag, null for NONE
     */
    @Nullable
    public static String getPermissionName(@NonNull Flag flag) {
        return flag.permission;
    }
}
