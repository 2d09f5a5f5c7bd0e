/*
 * Persists the time of the last KPI consolidation in a private shared-preferences file, so the
 * value survives restarts.
 */
package com.v3d.equalcore.internal.services.application.statistics.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class StatisticsPreferences {

    @NonNull
    private final SharedPreferences prefs;

    public StatisticsPreferences(@NonNull Context context) {
        this.prefs = context.getSharedPreferences("com.v3d.equalcore.ApplicationStatistics", Context.MODE_PRIVATE);
    }

    public long getLastConsolidation() {
        // Returns -1 when no consolidation has been recorded yet.
        return prefs.getLong("com.v3d.equalcore.LAST_KPI_CONSOLIDATION", -1);
    }

    public void setLastConsolidation(long timeMillis) {
        // apply() updates memory at once and writes to disk in the background, so the caller is
        // not blocked.
        prefs.edit().putLong("com.v3d.equalcore.LAST_KPI_CONSOLIDATION", timeMillis).apply();
    }
}
