/*
 * Root object that Gson writes and reads: the service's per-slot session list, null entries
 * included, stored as the same list reference rather than a copy.
 */
package com.v3d.equalcore.internal.services.netstat;

import androidx.annotation.NonNull;

import java.util.ArrayList;

class PersistedSessions {

    private final @NonNull ArrayList<NetworkConnectivitySession> sessions;

    PersistedSessions(@NonNull ArrayList<NetworkConnectivitySession> sessions) {
        this.sessions = sessions;
    }

    @NonNull
    ArrayList<NetworkConnectivitySession> getSessions() {
        return sessions;
    }
}
