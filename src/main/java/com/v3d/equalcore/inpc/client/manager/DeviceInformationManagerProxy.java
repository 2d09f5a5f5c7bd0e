/*
 * Exposes only whether the device information service can be used. It asks the hub for its device
 * information endpoint on each call, so the answer follows whatever endpoint the hub currently
 * holds.
 */
package com.v3d.equalcore.inpc.client.manager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.connection.ConnectableManager;
import com.v3d.equalcore.connection.EndpointHub;
import com.v3d.equalcore.external.manager.EQManagerInterface;

/**
 * Client manager of the device information, available while its endpoint is bound.
 */
public class DeviceInformationManagerProxy implements EQManagerInterface, ConnectableManager {

    @NonNull
    private final EndpointHub hub;

    public DeviceInformationManagerProxy(@NonNull EndpointHub hub) {
        this.hub = hub;
    }

    @Override
    public boolean isAvailable() {
        return hub.getDeviceInformationEndpoint().isAvailable();
    }
}
