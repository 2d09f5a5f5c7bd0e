/*
 * Couples an active flag, a VoiceConfig tracker, string-keyed CellSnapshot entries and a GPS
 * configuration, with single entries fetched through getEntry. matches checks type, the flag and
 * GpsConfiguration identity, then asks the tracker to match the other tracker, and only then
 * compares maps through matchMaps.
 */
package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;
import com.v3d.equalcore.internal.kpi.voice.VoiceConfig;

import java.util.HashMap;

public class TrackedEntryCriteria extends MapMatcher {
    private final boolean active;
    @NonNull
    private final VoiceConfig tracker;
    @NonNull
    private final HashMap<String, CellSnapshot> entries;
    @NonNull
    private final GpsConfiguration gpsConfig;

    public TrackedEntryCriteria() {
        // The default builds a new tracker, map and GPS configuration, so no two default instances
        // share any of them.
        this(false, new VoiceConfig(), new HashMap<String, CellSnapshot>(), new GpsConfiguration());
    }

    public TrackedEntryCriteria(boolean active, @NonNull VoiceConfig tracker, @NonNull HashMap<String, CellSnapshot> entries, @NonNull GpsConfiguration gpsConfig) {
        this.active = active;
        this.tracker = tracker;
        this.entries = entries;
        this.gpsConfig = gpsConfig;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @NonNull
    @Override public GpsConfiguration getGps() {
        return gpsConfig;
    }

    @NonNull
    public VoiceConfig getTracker() {
        return tracker;
    }

    /**
     * Gets the entry stored under the given name.
     *
     * @return the entry, or null if there is none
     */
    @Nullable
    public CellSnapshot getEntry(String name) {
        return entries.get(name);
    }

    @Override
    public boolean matches(Criteria2 value) {
        if (!(value instanceof TrackedEntryCriteria)) {
            return false;
        }
        TrackedEntryCriteria _value = (TrackedEntryCriteria) value;
        if (this.active != _value.active) {
            return false;
        }
        if (gpsConfig != _value.getGps()) {
            return false;
        }
        if (!tracker.matches(_value.tracker)) {
            return false;
        }
        // Only this criterion's entries must appear, with matching snapshots, in the other map;
        // entries found only in the other are ignored.
        return matchMaps(entries, _value.entries);
    }
}
