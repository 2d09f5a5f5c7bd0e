// Starts the stand-ins of the measurement test servers (HTTP, FTP, shooter/mscore, ping) on loopback for the host runner and the tests.
package com.v3d.testservers;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each server listens on the port of the system property testservers.NAME.port (NAME: http, ftp,
 * shooter, ping; 0 or unset: any free port) and publishes its base address in
 * testservers.NAME.url, for the scenario configuration to point its steps at.
 */
public final class TestServers implements Closeable {

    private final List<TestServer> servers = new ArrayList<>();

    public static TestServers start() throws IOException {
        TestServers all = new TestServers();
        all.add("http", "http", new HttpTestServer(port("http")));
        all.add("ftp", "ftp", new FtpTestServer(port("ftp")));
        all.add("shooter", "http", new ShooterTestServer(port("shooter")));
        all.add("ping", "tcp", new PingTestServer(port("ping")));
        return all;
    }

    private static int port(String name) {
        return Integer.getInteger("testservers." + name + ".port", 0);
    }

    private void add(String name, String scheme, TestServer server) {
        servers.add(server);
        System.setProperty("testservers." + name + ".url", scheme + "://" + server.getHost() + ":" + server.getPort());
    }

    @Override
    public void close() throws IOException {
        for (TestServer server : servers) {
            server.close();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        for (String name : new String[]{"http", "ftp", "shooter", "ping"}) {
            System.out.println(name + " " + System.getProperty("testservers." + name + ".url"));
        }
        Thread.currentThread().join();
    }
}
