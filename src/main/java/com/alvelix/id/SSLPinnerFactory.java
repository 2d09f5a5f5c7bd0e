/*
 * Builds React Native's network OkHttpClient from the provider's default builder. It adds a pinner
 * that requires hosts matching one pattern to present one of three SHA-256 key hashes.
 */
package com.alvelix.id;

import com.facebook.react.modules.network.OkHttpClientFactory;
import com.facebook.react.modules.network.OkHttpClientProvider;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

/** Creates the React Native network OkHttpClient with extra certificate pinning */
public class SSLPinnerFactory implements OkHttpClientFactory {
    private static String hostname = "**.pinned-api.example";

    @Override
    public OkHttpClient createNewNetworkModuleClient() {
        // Pins added for the same pattern are alternatives: a chain matching any one of them
        // passes, so a listed spare key can replace the current one.
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(hostname, "sha256/aiJ6YajedRY6wq7pETd8CDfy3QCrDDNCBh0xpz2QNXI=")
                .add(hostname, "sha256/jmDGktivn5KAinEXH/affCco+/45WEsm3UPKHb+jAxA=")
                .add(hostname, "sha256/v/TclGBVh9WEdB8LGU6UIk5B6RS6W6HEv8RGKpQp3xo=")
                .build();

        return OkHttpClientProvider.createClientBuilder()
                .certificatePinner(certificatePinner)
                .build();
    }
}
