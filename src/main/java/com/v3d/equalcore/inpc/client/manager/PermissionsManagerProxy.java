/*
 * Relays the application's notice that permissions changed to a PermissionManagerEndpoint and
 * reports that endpoint's availability. It passes no permission details, only the fact that a
 * change happened.
 */
package com.v3d.equalcore.inpc.client.manager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.connection.ConnectableManager;
import com.v3d.equalcore.external.manager.EQPermissionsManager;
import com.v3d.equalcore.inpc.client.endpoint.PermissionManagerEndpoint;

/**
 * Public permissions manager of the client: tells the core, through its endpoint, that the granted
 * permissions changed.
 */
public class PermissionsManagerProxy implements EQPermissionsManager, ConnectableManager {

    @NonNull
    private final PermissionManagerEndpoint endpoint;

    public PermissionsManagerProxy(@NonNull PermissionManagerEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public boolean isAvailable() {
        return endpoint.isAvailable();
    }

    @Override
    public void onPermissionsChanged() {
        // No data goes with the notice.
        endpoint.onPermissionsChanged();
    }
}
