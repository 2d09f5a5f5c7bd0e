/*
 * Keys CellSnapshot entries by string alongside an active flag and a GPS configuration. matches
 * requires the same type, the same active flag and the very same GpsConfiguration instance, then
 * hands both maps to the inherited matchMaps, which checks only that each key of this map exists
 * in the other with a matching snapshot.
 */
package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;

import java.util.HashMap;

public class EntryMapCriteria extends MapMatcher {
    private final boolean active;
    @NonNull
    private final HashMap<String, CellSnapshot> entries;
    @NonNull
    private final GpsConfiguration gpsConfig;

    public EntryMapCriteria() {
        this(false, new HashMap<String, CellSnapshot>(), new GpsConfiguration());
    }

    public EntryMapCriteria(boolean active, @NonNull HashMap<String, CellSnapshot> entries, @NonNull GpsConfiguration gpsConfig) {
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

    @Override
    public boolean matches(Criteria2 value) {
        if (!(value instanceof EntryMapCriteria)) {
            return false;
        }
        EntryMapCriteria _value = (EntryMapCriteria) value;
        if (this.active != _value.active) {
            return false;
        }
        if (gpsConfig != _value.getGps()) {
            return false;
        }
        // The check is one-way: this map {a} matches another holding {a, b}, but not the reverse.
        return matchMaps(entries, _value.entries);
    }
}
