package com.v3d.equalcore.inpc.client.manager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.connection.ConnectableManager;
import com.v3d.equalcore.external.manager.EQResultManager;
import com.v3d.equalcore.inpc.client.endpoint.ResultDatabaseEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.ResultManagerEndpoint;

/**
 * Public result manager of the client: the bound result service and the stored results.
 */
public class ResultManagerProxy implements EQResultManager, ConnectableManager {

    @NonNull
    private final ResultManagerEndpoint endpoint;

    public ResultManagerProxy(@NonNull ResultManagerEndpoint endpoint, @NonNull ResultDatabaseEndpoint database) {
        this.endpoint = endpoint;
    }

    @Override
    public boolean isAvailable() {
        return endpoint.isAvailable();
    }

    @Override
    public boolean isEventEnable(int event) {
        return endpoint.isEventEnable(event);
    }
}
