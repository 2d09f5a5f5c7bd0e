/*
 * Registration statuses, with a lookup that turns a stored code back into a constant and never
 * throws.
 */
package com.v3d.equalcore.external.manager.result.enums;

/**
 * Network registration status. Stored by ordinal: the order of the constants is the stored code.
 */
public enum EQNetworkStatus {
    UNKNOWN,
    NO_SERVICE,
    EMERGENCY_ONLY,
    SEARCHING,
    BUSY,
    HOME_NETWORK,
    DENIED,
    ROAMING_INTERNATIONAL,
    AIRPLANE,
    ROAMING_NATIONAL,
    ROAMING;

    /**
     * @return the status stored under this ordinal, UNKNOWN when none
     */
    public static EQNetworkStatus getValue(int ordinal) {
        // Codes run from 0 to 10: 5 gives HOME_NETWORK, while -1 or 11 give UNKNOWN instead of an
        // index error.
        if (ordinal < 0 || ordinal >= values().length) {
            return UNKNOWN;
        }
        return values()[ordinal];
    }
}
