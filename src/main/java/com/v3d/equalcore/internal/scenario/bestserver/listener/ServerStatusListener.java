package com.v3d.equalcore.internal.scenario.bestserver.listener;

import androidx.annotation.NonNull;

/**
 * Outcome of one server probe: a server name and time on success, or a class code and message on
 * failure.
 */
public interface ServerStatusListener {
    /**
     * Called when a server probe succeeds.
     *
     * @param serverName The server name.
     * @param time The time reported for the server.
     */
    void onSuccess(@NonNull String serverName, long time);

    /**
     * Called when a server probe fails.
     *
     * @param errorCode Class code of the error.
     * @param message Detailed message of the error.
     */
    void onFailure(int errorCode, String message);
}
