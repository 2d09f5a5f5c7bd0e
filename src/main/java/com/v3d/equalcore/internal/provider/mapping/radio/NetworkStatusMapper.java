/*
 * Translates each radio-library network registration status to the public constant of the same
 * name. Every non-null input gets a value from the public enum, with UNKNOWN for unmatched ones.
 */
package com.v3d.equalcore.internal.provider.mapping.radio;

import androidx.annotation.NonNull;

import com.v3d.android.library.radio.radio.model.NetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;

/**
 * Map NetworkStatus to EQNetworkStatus
 */
public class NetworkStatusMapper {

    @NonNull
    public static EQNetworkStatus toEqNetworkStatus(@NonNull NetworkStatus networkStatus) {
        switch (networkStatus) {
            case NO_SERVICE:
                return EQNetworkStatus.NO_SERVICE;
            case EMERGENCY_ONLY:
                return EQNetworkStatus.EMERGENCY_ONLY;

            case SEARCHING:
                return EQNetworkStatus.SEARCHING;

            case BUSY:
                return EQNetworkStatus.BUSY;

            case HOME_NETWORK:
                return EQNetworkStatus.HOME_NETWORK;

            case DENIED:
                return EQNetworkStatus.DENIED;

            // International, national and plain roaming stay separate here, and none of them is
            // folded into another.
            case ROAMING_INTERNATIONAL:
                return EQNetworkStatus.ROAMING_INTERNATIONAL;

            case AIRPLANE:
                return EQNetworkStatus.AIRPLANE;

            case ROAMING_NATIONAL:
                return EQNetworkStatus.ROAMING_NATIONAL;

            case ROAMING:
                return EQNetworkStatus.ROAMING;

            // A status with no case becomes UNKNOWN. A null argument throws NullPointerException
            // at the switch rather than reaching this line.
            default:
                return EQNetworkStatus.UNKNOWN;
        }
    }
}
