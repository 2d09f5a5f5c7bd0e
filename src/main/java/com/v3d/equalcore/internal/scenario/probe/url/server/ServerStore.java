/*
 * Persists one best-server URL string per slot in a private SharedPreferences file named by key.
 */
package com.v3d.equalcore.internal.scenario.probe.url.server;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;

public class ServerStore {

    private SharedPreferences prefs;
    private final int slot;

    public ServerStore(@NonNull Context context, @NonNull String key, int slot) {
        this.slot = slot;
        this.prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    @Nullable
    String loadBestServer() {
        // Returns null when nothing was saved for this slot.
        return prefs.getString(String.valueOf(slot), null);
    }

    void saveBestServer(@NonNull String server) {
        EQLog.v("V3D-BEST-SERVER", "saveBestServerUsed()");
        // apply() writes to disk in the background, but the in-memory value is visible to
        // loadBestServer at once.
        prefs.edit().putString(String.valueOf(slot), server).apply();
    }
}
