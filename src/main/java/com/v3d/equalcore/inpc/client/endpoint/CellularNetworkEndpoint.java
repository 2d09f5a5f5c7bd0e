/*
 * Reads served-cell SNR, signal level and signal quality results from a cellular network cube
 * reader opened on "CellularNetwork". Each public getter passes its arguments to a private helper
 * through a lambda that the inherited execute call runs. Each getter has its own operation name
 * under the "CELLULAR_NETWORK_MANAGER" tag. All three queries share one cube and take the same
 * arguments: a cell identifier, a time, an optional subscription and optional network generations.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.data.cube.EQCellularNetworkResults;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.database.cubes.ui.cellularnetwork.CellularNetworkCubeReader;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.RetryingCallExecutor;

/**
 * Client endpoint for cellular network queries.
 */
public class CellularNetworkEndpoint extends RetryingCallExecutor {


    @NonNull
    private final CellularNetworkCubeReader cellularCube;

    public CellularNetworkEndpoint(@NonNull Context context, @NonNull SessionFactory factory, @NonNull ClientRegistry clientRegistry) {
        super(context, factory, clientRegistry);
        // Created once, this reader backs all three queries.
        cellularCube = new CellularNetworkCubeReader(context, "CellularNetwork");
    }

    /**
     * The helpers declare throws Exception, so the lambdas below fit Callable.call, which may
     * throw checked exceptions. This leaves any checked exception from the cube for execute to
     * handle instead of the getter.
     */
    private EQCellularNetworkResults fetchServedSnrMap(int cgi, long time, Integer subscriptionId, EQNetworkGeneration[] networkGenerations) throws Exception {
        return cellularCube.getSnrResults(cgi, time, subscriptionId, networkGenerations);
    }

    private EQCellularNetworkResults fetchServedSignalLevel(int cgi, long time, Integer subscriptionId, EQNetworkGeneration[] networkGenerations) throws Exception {
        return cellularCube.getServedSignalResults(cgi, time, subscriptionId, networkGenerations);
    }

    private EQCellularNetworkResults fetchServedSignalQuality(int cgi, long time, Integer subscriptionId, EQNetworkGeneration[] networkGenerations) throws Exception {
        return cellularCube.getServedQualityResults(cgi, time, subscriptionId, networkGenerations);
    }

    /**
     * @return SNR results map
     */
    @Nullable
    public EQCellularNetworkResults getSNR(final int cgi, final long time, @Nullable final Integer subscriptionId, @Nullable final EQNetworkGeneration... networkGenerations) {
        // With no varargs the cube receives an empty array, while an explicit null argument
        // reaches it as a null array. The cube therefore has to handle both cases.
        return execute("CELLULAR_NETWORK_MANAGER", "SERVED_SNR_MAP",
                () -> fetchServedSnrMap(cgi, time, subscriptionId, networkGenerations));
    }

    /**
     * @return Signal level results map
     */
    @Nullable
    public EQCellularNetworkResults getServedSignalLevel(final int cgi, final long time, @Nullable final Integer subscriptionId, @Nullable final EQNetworkGeneration... networkGenerations) {
        // Same argument flow as getSNR, but read through the cube's served-signal query under its
        // own operation name.
        return execute("CELLULAR_NETWORK_MANAGER", "SERVED_SIGNAL_MAP",
                () -> fetchServedSignalLevel(cgi, time, subscriptionId, networkGenerations));
    }

    /**
     * @return Signal quality results map
     */
    @Nullable
    public EQCellularNetworkResults getServedSignalQuality(final int cgi, final long time, @Nullable final Integer subscriptionId, @Nullable final EQNetworkGeneration... networkGenerations) {
        // Same argument flow as getSNR, but read through the cube's served-quality query under its
        // own operation name.
        return execute("CELLULAR_NETWORK_MANAGER", "SERVED_QUALITY_MAP",
                () -> fetchServedSignalQuality(cgi, time, subscriptionId, networkGenerations));
    }
}
