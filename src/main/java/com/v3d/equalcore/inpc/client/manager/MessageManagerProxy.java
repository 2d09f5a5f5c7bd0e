package com.v3d.equalcore.inpc.client.manager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.connection.ConnectableManager;
import com.v3d.equalcore.external.manager.EQManagerInterface;
import com.v3d.equalcore.inpc.client.endpoint.MessageDatabaseEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.MessageEndpoint;

/**
 * Client manager of the messages: the stored messages and the bound message service.
 */
public class MessageManagerProxy implements EQManagerInterface, ConnectableManager {

    @NonNull
    private final MessageEndpoint endpoint;

    public MessageManagerProxy(@NonNull MessageDatabaseEndpoint database, @NonNull MessageEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public boolean isAvailable() {
        return endpoint.isAvailable();
    }
}
