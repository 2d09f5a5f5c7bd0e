// Stand-in for the host:port that the SDK's ping step measures a TCP connect to: a loopback port that accepts connections.
package com.v3d.testservers;

import java.io.IOException;
import java.net.Socket;

/**
 * Accepts each connection and waits until the client closes it.
 */
public final class PingTestServer extends TestServer {

    public PingTestServer(int port) throws IOException {
        super(port);
    }

    @Override
    protected void handle(Socket socket) throws IOException {
        socket.setSoTimeout(10000);
        receive(socket.getInputStream(), -1, ByteCounter.NONE);
    }
}
