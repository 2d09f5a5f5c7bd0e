/*
 * A single-method listener, so it can be given as a lambda.
 */
package com.v3d.android.library.gateway.callback;

/**
 * Notified once a fetcher's authentication has ended.
 */
public interface GatewayAuthenticationCallback {

    void onAuthenticationCompleted(boolean success);
}
