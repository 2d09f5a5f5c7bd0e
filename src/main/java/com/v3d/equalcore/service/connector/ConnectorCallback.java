package com.v3d.equalcore.service.connector;

import androidx.annotation.NonNull;

/**
 * A convenience callback interface to signal a connection change trough a {@link ContextHolder}
 */
public interface ConnectorCallback {
    /**
     * Fired both when a bind is refused and on service disconnection.
     */
    void onDisconnected(@NonNull ContextHolder connector);
    void onConnected(@NonNull ContextHolder connector);
}
