/*
 * Callbacks a socket task uses to report per-socket data and completion, keyed by socket id.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.socket;

import androidx.annotation.NonNull;

public interface SocketTaskListener {
    void onSocketInformation(int socketId, @NonNull ShooterSocketInformation data);
    void onSocketFinished(int id);
}
