/*
 * Serves the portal's test exchanges on a free loopback port and builds the SDK configuration,
 * licence provider and web service registry aimed at that server. The constructor saves a license
 * that names the server URL, so the fixture must be built before code that reads the stored
 * license runs. close() stops the server.
 */
package com.v3d.equalcore.internal.webservice.endpoint;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.licence.License;
import com.v3d.equalcore.internal.licence.LicenseProvider;
import com.v3d.equalcore.internal.licence.LicenseStore;
import com.v3d.equalcore.internal.settings.UrlPair;
import com.v3d.equalcore.internal.webservice.WebServiceRegistry;

import java.io.Closeable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import servers.PortalExchanges;

/**
 * The portal's exchanges on a free loopback port, and the SDK's web services pointed at it, with the
 * DQA id stored as loadLicense stores it (the licence itself stays inactive).
 */
public final class PortalFixture implements Closeable {

    public static final String DQA_ID = "0123456789abcdef";

    public final URL url;
    public final DefaultConfig config;
    public final LicenseProvider licence;
    private final HttpServer server;

    public PortalFixture(Context context) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        // Backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        PortalExchanges.register(server);
        server.start();
        // The URL is built only after start(), from the port the server was actually given.
        url = new URL("http://127.0.0.1:" + server.getAddress().getPort());
        config = new DefaultConfig(context);
        licence = new LicenseProvider(context, config);
        // The stored license carries this server's URL, so code that takes its address from the
        // stored license talks to this fixture.
        new LicenseStore(context).saveLicense2(new License(DQA_ID, null, url, "portal", 1, true, "9.7.1"));
    }

    public WebServiceRegistry registry() {
        // Each call builds a new registry on the fixture's URL, with null as the pair's second
        // URL.
        return new WebServiceRegistry(new UrlPair(url, null), config, licence);
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}
