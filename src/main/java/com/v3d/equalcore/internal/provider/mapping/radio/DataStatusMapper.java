/*
 * Each library data status with a case maps to the public constant of the same name, and nothing
 * maps to a different name.
 */
package com.v3d.equalcore.internal.provider.mapping.radio;

import androidx.annotation.NonNull;

import com.v3d.android.library.radio.radio.model.DataStatus;
import com.v3d.equalcore.external.manager.result.enums.EQDataStatus;

/**
 * Map DataStatus to EQDataStatus
 */
public class DataStatusMapper {

    @NonNull
    public static EQDataStatus toEqDataStatus(@NonNull DataStatus dataStatus) {
        switch (dataStatus) {
            case CONNECTING:
                return EQDataStatus.CONNECTING;

            case CONNECTED:
                return EQDataStatus.CONNECTED;

            case SUSPENDED:
                return EQDataStatus.SUSPENDED;

            case DISCONNECTING:
                return EQDataStatus.DISCONNECTING;

            case DISCONNECTED:
                return EQDataStatus.DISCONNECTED;

            case DISABLED_BY_USER:
                return EQDataStatus.DISABLED_BY_USER;

            // Statuses without a case fall back to UNKNOWN instead of throwing. The argument
            // itself must not be null, since a switch on a null enum throws NullPointerException.
            default:
                return EQDataStatus.UNKNOWN;
        }
    }
}
