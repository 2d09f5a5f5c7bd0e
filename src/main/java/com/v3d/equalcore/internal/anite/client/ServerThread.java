/*
 * Runs an AniteServer on its own thread. Its interrupt() stops the server by closing the socket
 * rather than setting the thread's interrupt flag.
 */
package com.v3d.equalcore.internal.anite.client;

import androidx.annotation.NonNull;

class ServerThread extends Thread {

    @NonNull
    private final AniteServer server;

    ServerThread(@NonNull AniteServer server) {
        super(server);
        this.server = server;
    }

    @Override
    public void interrupt() {
        server.stop();
    }
}
