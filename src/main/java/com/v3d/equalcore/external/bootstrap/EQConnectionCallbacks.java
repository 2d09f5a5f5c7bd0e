/*
 * Connection state callbacks; onDisconnected passes an int reason code.
 */
package com.v3d.equalcore.external.bootstrap;

/**
 * Told when the client connects to or disconnects from the SDK's service.
 */
public interface EQConnectionCallbacks {

    void onConnected();

    void onDisconnected(int reason);
}
