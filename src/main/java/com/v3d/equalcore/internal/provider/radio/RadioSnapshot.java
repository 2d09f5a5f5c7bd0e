/*
 * Holds one slot's readings as package-visible final fields, filled by RadioKpiBuilder.build.
 */
package com.v3d.equalcore.internal.provider.radio;

import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;

/**
 * Radio readings of one SIM slot taken together, as listed by the flags of
 * {@link RadioKpiBuilder#createId}.
 */
public class RadioSnapshot {

    /**
     * These are the bits from RadioKpiBuilder; a clear bit means the matching field is null, or
     * that dataState is 0.
     */
    final int flags;
    @Nullable final ServiceState serviceState;
    @Nullable final SignalStrength signalStrength;
    @Nullable final CellLocation cellLocation;
    /**
     * This is 0 both for a real state of 0 and for a missing one; only the DATA_STATE bit tells
     * them apart.
     */
    final int dataState;
    /**
     * The network type and SIM part are present whatever the flags.
     */
    final int networkType;
    @NonNull final EQSimKpiPart simKpiPart;

    RadioSnapshot(int flags, @Nullable ServiceState serviceState, @Nullable SignalStrength signalStrength,
                  @Nullable CellLocation cellLocation, int dataState, int networkType, @NonNull EQSimKpiPart simKpiPart) {
        this.flags = flags;
        this.serviceState = serviceState;
        this.signalStrength = signalStrength;
        this.cellLocation = cellLocation;
        this.dataState = dataState;
        this.networkType = networkType;
        this.simKpiPart = simKpiPart;
    }
}
