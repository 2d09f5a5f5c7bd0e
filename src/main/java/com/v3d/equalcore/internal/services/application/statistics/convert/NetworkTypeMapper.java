/*
 * Converts integer codes read from the statistics cube into KPI values: a network generation enum,
 * plus radio type, network class, roaming and SIM state codes. The methods hold no state, so one
 * instance can be shared.
 */
package com.v3d.equalcore.internal.services.application.statistics.convert;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;

// The int converters keep only the known values and map anything else to -1
public class NetworkTypeMapper {

    @NonNull
    public EQNetworkGeneration toGeneration(int cubeGeneration) {

        // Zero, negatives and any code at or past values().length give UNKNOWN, so the array index
        // can never go out of bounds; a code of 1 picks values()[1].
        return cubeGeneration > 0 && cubeGeneration < EQNetworkGeneration.values().length ?
                EQNetworkGeneration.values()[cubeGeneration] : EQNetworkGeneration.UNKNOWN;
    }

    public int toRadioType(int cubeRadioType) {
        switch (cubeRadioType) {
            case 1:
                return 1;

            case 2:
                return 2;

            default:
                return -1;
        }
    }

    /**
     * Codes 1 to 4 pass through unchanged, while 0 or 5 yields -1.
     */
    public int toNetworkClass(int cubeNetClass) {
        switch (cubeNetClass) {
            case 1:
                return 1;

            case 2:
                return 2;

            case 3:
                return 3;

            case 4:
                return 4;

            default:
                return -1;
        }
    }

    public int toRoamingState(int cubeRoamState) {
        switch (cubeRoamState) {
            case 1:
                return 1;

            case 2:
                return 2;

            default:
                return -1;
        }
    }

    public int toSimState(int cubeSimState) {
        switch (cubeSimState) {
            case 1:
                return 1;

            case 2:
                return 2;

            default:
                return -1;
        }
    }
}
