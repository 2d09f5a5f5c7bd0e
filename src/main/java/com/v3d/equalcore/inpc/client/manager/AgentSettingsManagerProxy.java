/*
 * Wraps an AgentSettingsEndpoint so the settings manager can report whether it can be used.
 * isAvailable is its only operation and asks the endpoint.
 */
package com.v3d.equalcore.inpc.client.manager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.connection.ConnectableManager;
import com.v3d.equalcore.inpc.client.endpoint.AgentSettingsEndpoint;
import com.v3d.equalcore.external.manager.EQManagerInterface;

/**
 * Client manager of the agent settings, available while its endpoint is bound.
 */
public class AgentSettingsManagerProxy implements EQManagerInterface, ConnectableManager {

    /**
     * Set once in the constructor and never replaced.
     */
    @NonNull
    private final AgentSettingsEndpoint endpoint;

    public AgentSettingsManagerProxy(@NonNull AgentSettingsEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public boolean isAvailable() {
        return endpoint.isAvailable();
    }
}
