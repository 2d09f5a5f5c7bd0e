package com.v3d.equalcore.internal.utils.telephony.proxy;

import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.utils.OptionalValue;

import java.util.List;

/**
 * Proxy to access to TelephonyManager API for a given sim.
 */
public interface TelephonyProxy {

    /**
     * Shared parameter type lists for reflective lookups of TelephonyManager overloads that take a
     * single int or long id. As interface fields they are public static final and shared by every
     * implementation, but the arrays stay mutable, so they must never be written to. All methods
     * return a non-null OptionalValue, empty when the value cannot be obtained for that SIM.
     */
    Class[] intParamTypes = {int.class};
    Class[] longParamTypes = {long.class};

    /**
     * Equivalent of {@link TelephonyManager#listen(PhoneStateListener, int)}
     * @param simIdentifier the sim identifier
     * @param phoneStateListener the listener
     * @param eventMask the event mask
     * @return {@link OptionalValue} that contains true on success
     */
    @NonNull
    OptionalValue<Boolean> listen(@NonNull SimIdentifier simIdentifier,
                                  @NonNull PhoneStateListener phoneStateListener,
                                  int eventMask);

    /**
     * Equivalent of {@link TelephonyManager#getServiceState()}
     * @param simIdentifier the sim identifier
     * @return {@link OptionalValue} with a service state, or an empty optional.
     */
    @NonNull
    OptionalValue<ServiceState> getServiceState(@NonNull SimIdentifier simIdentifier);

    /**
     * Equivalent of {@link TelephonyManager#getDataState()}
     * @param simIdentifier the sim identifier
     * @return {@link OptionalValue} with a data state, or an empty optional
     */
    @NonNull
    OptionalValue<Integer> getDataState(@NonNull SimIdentifier simIdentifier);

    /**
     * Equivalent of {@link TelephonyManager#getAllCellInfo()}
     * @param simIdentifier the sim identifier
     * @return {@link OptionalValue} with a list of cell infos for slot, or an empty optional.
     */
    @NonNull
    OptionalValue<List<CellInfo>> getAllCellInfo(@NonNull SimIdentifier simIdentifier);

    /**
     * Equivalent of {@link TelephonyManager#getCellLocation()}
     * @param simIdentifier the sim identifier
     * @return {@link OptionalValue} with a cell location, or an empty optional.
     */
    @NonNull
    OptionalValue<CellLocation> getCellLocation(@NonNull SimIdentifier simIdentifier);

    /**
     * Equivalent of {@link TelephonyManager#getNetworkType()}
     * @param simIdentifier the sim identifier
     * @return {@link OptionalValue} with a network type, or an empty optional.
     */
    @NonNull
    OptionalValue<Integer> getNetworkType(@NonNull SimIdentifier simIdentifier);

    /**
     * Equivalent of {@link TelephonyManager#isNetworkRoaming ()}
     * @param simIdentifier the sim identifier
     * @return {@link OptionalValue} true if the device is considered registered to a visited PLMN, or an empty optional.
     */
    @NonNull
    OptionalValue<Boolean> isNetworkRoaming(@NonNull SimIdentifier simIdentifier);

    /**
     * Equivalent of {@link TelephonyManager#requestCellInfoUpdate(Executor, TelephonyManager.CellInfoCallback)}
     * @param simIdentifier the sim identifier
     * @return {@link OptionalValue} with a list of cell info, or an empty optional
     */
    @NonNull
    OptionalValue<List<CellInfo>> requestCellInfo(@NonNull SimIdentifier simIdentifier);

    /**
     * Equivalent of {@link TelephonyManager#getNetworkOperator()}
     * @param simIdentifier the sim identifier
     * @return {@link OptionalValue} with the network operator, or an empty optional
     */
    @NonNull
    OptionalValue<String> getNetworkOperator(@NonNull SimIdentifier simIdentifier);

}
