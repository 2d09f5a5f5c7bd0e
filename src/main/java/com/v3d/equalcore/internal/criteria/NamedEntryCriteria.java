/*
 * Stores CellSnapshot entries by name together with an active flag and a GPS configuration, and
 * lets callers look up a single entry through getEntry. matches demands the same type, flag and
 * GpsConfiguration instance before delegating to matchMaps, which accepts when every entry of this
 * map has a matching snapshot under the same key in the other.
 */
package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;

import java.util.HashMap;

public class NamedEntryCriteria extends MapMatcher {
    private final boolean active;
    @NonNull
    private final HashMap<String, CellSnapshot> entries;
    @NonNull
    private final GpsConfiguration gpsConfig;

    public NamedEntryCriteria() {
        this(false, new HashMap<String, CellSnapshot>(), new GpsConfiguration());
    }

    public NamedEntryCriteria(boolean active, @NonNull HashMap<String, CellSnapshot> entries, @NonNull GpsConfiguration gpsConfig) {
        this.active = active;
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
        if (!(value instanceof NamedEntryCriteria)) {
            return false;
        }
        NamedEntryCriteria _value = (NamedEntryCriteria) value;
        if (this.active != _value.active) {
            return false;
        }
        if (gpsConfig != _value.getGps()) {
            return false;
        }
        // One-directional: extra names in the other criterion are ignored, so swapping the two
        // operands can change the result.
        return matchMaps(entries, _value.entries);
    }
}
