/*
 * Resolves a URL's host name to one address with InetAddress.getByName, throwing
 * UnknownHostException when lookup fails.
 */
package com.v3d.equalcore.internal.scenario.probe.url.server;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

public class HostResolver {

    InetAddress resolve(@NonNull URL url) throws UnknownHostException {
        return InetAddress.getByName(url.getHost());
    }
}
