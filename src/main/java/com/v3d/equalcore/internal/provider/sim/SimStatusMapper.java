/*
 * Translates the library's SimStatus into the public EQSimStatus one-to-one for five states, and
 * every other state becomes UNKNOWN. Because it switches on an enum, a null status throws
 * NullPointerException.
 */
package com.v3d.equalcore.internal.provider.sim;

import androidx.annotation.NonNull;

import com.v3d.android.library.radio.sim.SimStatus;
import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;

public class SimStatusMapper {

    @NonNull
    static EQSimStatus toEqStatus(@NonNull SimStatus status) {
        switch (status) {
            case ABSENT:
                return EQSimStatus.ABSENT;
            case NETWORK_LOCKED:
                return EQSimStatus.NETWORK_LOCKED;
            case PIN_REQUIRE:
                return EQSimStatus.PIN_REQUIRE;
            case PUK_REQUIRE:
                return EQSimStatus.PUK_REQUIRE;
            case READY:
                return EQSimStatus.READY;
            // Any library state not listed above ends as UNKNOWN, so the result is never null.
            default:
                return EQSimStatus.UNKNOWN;
        }
    }
}
