/*
 * Lets the connector ask a proxy whether its endpoints still serve calls.
 */
package com.v3d.equalcore.connection;

/**
 * A manager proxy built by the ServiceConnector; it is rebuilt when its endpoints are no longer
 * available.
 */
public interface ConnectableManager {

    boolean isAvailable();
}
