/*
 * Captures a slot's radio readings in two steps: createId records which readings exist as bit
 * flags, and build copies exactly those readings into a snapshot. Passing the same flags to build
 * keeps the snapshot matched to the id, even if a reading arrives in between.
 */
package com.v3d.equalcore.internal.provider.radio;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.provider.radio.listener.RadioReceiver;
import com.v3d.equalcore.internal.provider.radio.listener.RadioStateListener;
import com.v3d.equalcore.internal.utils.telephony.proxy.TelephonyProxy;

/**
 * Takes the radio readings that the state listener of a slot has received into a {@link RadioSnapshot}.
 */
public final class RadioKpiBuilder {

    /**
     * There is one bit per reading (1, 2, 4 and 8), so flags combine with OR.
     */
    public static final int SERVICE_STATE = 1;
    public static final int SIGNAL_STRENGTH = 1 << 1;
    public static final int CELL_LOCATION = 1 << 2;
    public static final int DATA_STATE = 1 << 3;

    private RadioKpiBuilder() {
    }

    /**
     * @return the flags of the readings available for the slot
     */
    public static int createId(@NonNull TelephonyProxy telephony, @NonNull RadioStateListener state,
                               @NonNull RadioReceiver receiver, @NonNull SimIdentifier simIdentifier) {
        int flags = 0;
        if (state.getServiceState() != null) flags |= SERVICE_STATE;
        if (state.getSignalStrength() != null) flags |= SIGNAL_STRENGTH;
        if (state.getCellLocation() != null) flags |= CELL_LOCATION;
        // A data state counts only when its time is above 0.
        if (state.getDataStateTime() > 0) flags |= DATA_STATE;
        // Example: with a service state and signal strength present, no cell location and a data
        // state time of 0, the flags are 1 | 2 = 3.
        return flags;
    }

    @NonNull
    public static RadioSnapshot build(int flags, @NonNull TelephonyProxy telephony, @NonNull RadioStateListener state,
                                      @NonNull SimIdentifier simIdentifier, @NonNull EQSimKpiPart simKpiPart) {
        // Unflagged readings become null, or 0 for the data state; the network type and SIM part
        // are always taken.
        return new RadioSnapshot(flags,
                (flags & SERVICE_STATE) != 0 ? state.getServiceState() : null,
                (flags & SIGNAL_STRENGTH) != 0 ? state.getSignalStrength() : null,
                (flags & CELL_LOCATION) != 0 ? state.getCellLocation() : null,
                (flags & DATA_STATE) != 0 ? state.getDataState() : 0,
                state.getNetworkType(), simKpiPart);
    }
}
