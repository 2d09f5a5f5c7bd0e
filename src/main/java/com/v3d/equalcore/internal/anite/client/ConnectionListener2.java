/*
 * Callback through which a client handler reports that its connection has closed.
 */
package com.v3d.equalcore.internal.anite.client;

import androidx.annotation.NonNull;

public interface ConnectionListener2 {
    void onConnectionClosed(@NonNull AniteClientHandler handler);
}
