/*
 * Result of updateConfiguration: already current, updated with the new configuration timestamp, or
 * failed with an EQError.
 */
package com.v3d.equalcore.external.manager.agentinformation;

import com.v3d.equalcore.external.exception.EQError;

/**
 * Told of the outcome of a configuration update.
 */
public interface EQConfigurationListener {

    void onUptodate();

    void onUpdated(long configurationTimestamp);

    void onError(EQError error);
}
