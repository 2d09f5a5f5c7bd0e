/*
 * Bundles the legacy serving cell location with the signal strength, service state, operator code
 * and generation taken alongside it, forming an immutable snapshot. The constructor stores each
 * reference as given, and each getter returns the same reference. No argument is checked, so a
 * null value passes through to its getter. It is the CellLocation counterpart of CellInfoSource.
 */
package com.v3d.android.library.radio.radio.processing.sources;

import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import com.v3d.android.library.radio.radio.model.CellInformation;
import com.v3d.android.library.radio.radio.model.Generation;

/**
 * The serving cell location with the signal strength, service state, network operator and network
 * generation read at the same time.
 */
public class CellLocationSource {

    private final CellLocation mCellLocation;
    private final SignalStrength mSignalStrength;
    private final ServiceState mServiceState;
    private final String mNetworkOperator;
    private final Generation mNetworkGeneration;

    /**
     * All five fields are final and stored without validation, so a caller must supply consistent
     * values read at the same moment.
     */
    public CellLocationSource(CellLocation cellLocation, SignalStrength signalStrength, ServiceState serviceState, String networkOperator, Generation networkGeneration) {
        mCellLocation = cellLocation;
        mSignalStrength = signalStrength;
        mServiceState = serviceState;
        mNetworkOperator = networkOperator;
        mNetworkGeneration = networkGeneration;
    }

    public CellInformation.Source getSource() {
        // This is a constant that ignores the fields; it lets consumers tell this snapshot apart
        // from a CellInfoSource snapshot, which returns CELL_INFO.
        return CellInformation.Source.CELL_LOCATION_SIGNAL_STRENGTH;
    }

    public CellLocation getCellLocation() {
        return mCellLocation;
    }

    public SignalStrength getSignalStrength() {
        return mSignalStrength;
    }

    public ServiceState getServiceState() {
        return mServiceState;
    }

    /**
     * @return MCC followed by MNC of the registered network, e.g. "20801"
     */
    public String getNetworkOperator() {
        // The value is not parsed here: a three-digit MCC with a two-digit MNC gives five
        // characters, and with a three-digit MNC it gives six.
        return mNetworkOperator;
    }

    public Generation getNetworkGeneration() {
        return mNetworkGeneration;
    }
}
