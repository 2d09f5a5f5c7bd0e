/*
 * Bundles one reported CellInfo with the readings taken alongside it, so that later steps can use
 * all four from a single snapshot. The object is immutable: the constructor stores the references
 * it is given, and the getters return them without copying. Nothing is checked, so a null argument
 * comes back as null from its getter.
 */
package com.v3d.android.library.radio.radio.processing.sources;

import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import com.v3d.android.library.radio.radio.model.CellInformation;
import com.v3d.android.library.radio.radio.model.NetworkType;

/**
 * One CellInfo reported by the platform, with the signal strength, service state and network type
 * read at the same time.
 */
public class CellInfoSource {

    private final CellInfo mCellInfo;
    private final SignalStrength mSignalStrength;
    private final ServiceState mServiceState;
    private final NetworkType mNetworkType;

    /**
     * No argument is validated or copied, and all fields are final, so the snapshot cannot change
     * after it is built.
     */
    public CellInfoSource(CellInfo cellInfo, SignalStrength signalStrength, ServiceState serviceState, NetworkType networkType) {
        mCellInfo = cellInfo;
        mSignalStrength = signalStrength;
        mServiceState = serviceState;
        mNetworkType = networkType;
    }

    public CellInformation.Source getSource() {
        // This is a constant that ignores the fields; it tags every instance as CELL_INFO, whereas
        // CellLocationSource returns CELL_LOCATION_SIGNAL_STRENGTH.
        return CellInformation.Source.CELL_INFO;
    }

    public CellInfo getCellInfo() {
        return mCellInfo;
    }

    public SignalStrength getSignalStrength() {
        return mSignalStrength;
    }

    public ServiceState getServiceState() {
        return mServiceState;
    }

    public NetworkType getNetworkType() {
        return mNetworkType;
    }
}
