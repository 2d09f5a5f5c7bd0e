/*
 * Translates the integer SIM state reported by TelephonyManager into the EQSimStatus enum. convert
 * is the converter entry point and hands the value to toSimStatus without looking at the
 * SimTelephony argument; toSimStatus is a plain switch over the framework SIM_STATE constants.
 */
package com.v3d.equalcore.internal.provider.impl.sim.telephony.converter;

import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQSimStatus;
import com.v3d.equalcore.internal.indicator.IndicatorConverter2;
import com.v3d.equalcore.internal.provider.impl.sim.info.SimTelephony;

/**
 * Map SIM state to {@link EQSimStatus}
 *
 */
public class SimStatusMapper implements IndicatorConverter2<SimTelephony, Integer, EQSimStatus> {

    @Override
    public @Nullable EQSimStatus convert(@NonNull Integer status, @NonNull SimTelephony simTelephony) {
        // The Integer is auto-unboxed for the int parameter, so a null status throws
        // NullPointerException before the switch is reached.
        return toSimStatus(status);
    }

    /**
     * Parse SIM state
     *
     * @return EQSimStatus
     */
    public @NonNull EQSimStatus toSimStatus(int state) {
        switch (state) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
                return EQSimStatus.UNKNOWN;
            case TelephonyManager.SIM_STATE_ABSENT:
                return EQSimStatus.ABSENT;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return EQSimStatus.PIN_REQUIRE;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return EQSimStatus.PUK_REQUIRE;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return EQSimStatus.NETWORK_LOCKED;
            case TelephonyManager.SIM_STATE_READY:
                return EQSimStatus.READY;
            // Any value not matched above maps to UNKNOWN, the same as SIM_STATE_UNKNOWN, so
            // toSimStatus never returns null.
            default:
                return EQSimStatus.UNKNOWN;
        }
    }
}
