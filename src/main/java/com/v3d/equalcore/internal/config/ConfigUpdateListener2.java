package com.v3d.equalcore.internal.config;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;

/**
 * Listener for configuration update
 */
public interface ConfigUpdateListener2 {

    /**
     * A new configuration has been received.
     */
    void onConfigurationReceived( @NonNull ServerConfiguration configuration);

    /**
     * Configuration is up to date
     */
    void onUptodate();

    /**
     * The update failed with a technical error.
     */
    void onTechnicalError( @NonNull EQTechnicalException exception);

    /**
     * The update failed with a functional error.
     */
    void onFunctionalError( @NonNull EQFunctionalException exception);
}
