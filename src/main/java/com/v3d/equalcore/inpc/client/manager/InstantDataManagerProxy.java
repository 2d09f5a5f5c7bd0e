/*
 * Groups instant data access for the client over three hub endpoints. Listener registration goes
 * to the instant data endpoint, mean and best technology results to the technology endpoint, and
 * battery levels to the battery endpoint. isAvailable looks only at the instant data endpoint, and
 * every endpoint is fetched from the hub on each call.
 */
package com.v3d.equalcore.inpc.client.manager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.connection.ConnectableManager;
import com.v3d.equalcore.connection.EndpointHub;
import com.v3d.equalcore.external.manager.EQManagerInterface;
import com.v3d.equalcore.external.manager.instantdata.EQInstantDataListener;
import com.v3d.equalcore.external.manager.result.data.cube.EQBatteryLevels;
import com.v3d.equalcore.external.manager.result.data.cube.EQBestTechnologyResults;
import com.v3d.equalcore.external.manager.result.data.cube.EQMeanTechnologyResults;

import java.util.Date;

/**
 * Client manager of the instant (user interface) data, available while its endpoint is bound.
 */
public class InstantDataManagerProxy implements EQManagerInterface, ConnectableManager {

    @NonNull
    private final EndpointHub hub;

    public InstantDataManagerProxy(@NonNull EndpointHub hub) {
        this.hub = hub;
    }

    @Override
    public boolean isAvailable() {
        return hub.getInstantDataEndpoint().isAvailable();
    }

    public void registerTechnologyListener(EQInstantDataListener listener) {
        hub.getInstantDataEndpoint().registerTechnologyListener(listener);
    }

    /**
     * type, cubeType and slot pass through unchanged; slot is a boxed Integer, so null reaches the
     * endpoint as null.
     */
    public EQMeanTechnologyResults getMeanTechnology(int type, long cubeType, Integer slot) {
        return hub.getTechnologyEndpoint().getMeanTechnology(type, cubeType, slot);
    }

    public EQBestTechnologyResults getBestTechnology(int type, long cubeType, Integer slot) {
        return hub.getTechnologyEndpoint().getBestTechnology(type, cubeType, slot);
    }

    public EQBatteryLevels getBatteryLevels(Date date) {
        return hub.getBatteryEndpoint().getBatteryLevels(date);
    }
}
