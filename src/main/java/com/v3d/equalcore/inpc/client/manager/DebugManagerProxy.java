/*
 * Forwards debug queries and actions to a DebugEndpoint: whether logging is on, the log level, and
 * requests to send logs or the spooled data. The two send methods return nothing and report back
 * only through the listener passed in.
 */
package com.v3d.equalcore.inpc.client.manager;

import androidx.annotation.NonNull;

import com.v3d.equalcore.connection.ConnectableManager;
import com.v3d.equalcore.external.manager.EQDebugManager;
import com.v3d.equalcore.external.manager.debug.EQDataSpoolerListener;
import com.v3d.equalcore.external.manager.debug.EQLogListener;
import com.v3d.equalcore.inpc.client.endpoint.DebugEndpoint;

/**
 * Public debug manager of the client: every call goes to the DebugEndpoint.
 */
public class DebugManagerProxy implements EQDebugManager, ConnectableManager {

    /**
     * Fixed at construction; every method calls it directly without checking isAvailable first.
     */
    @NonNull
    private final DebugEndpoint endpoint;

    public DebugManagerProxy(@NonNull DebugEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public boolean isAvailable() {
        return endpoint.isAvailable();
    }

    @Override
    public boolean isLogEnabled() {
        return endpoint.isLogEnabled();
    }

    @Override
    public int getLogsLevel() {
        // The level number is returned exactly as the endpoint gives it, with no mapping here.
        return endpoint.getLogsLevel();
    }

    /** Zips the SDK's logs and sends them to the portal. */
    public void sendLogs(EQLogListener listener) {
        endpoint.sendLogs(listener);
    }

    /** Sends the spooled KPIs to the portal now. */
    public void sendDataSpooler(EQDataSpoolerListener listener) {
        endpoint.sendDataSpooler(listener);
    }
}
