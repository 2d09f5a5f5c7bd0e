/*
 * Combines active and enabled flags, a count, an optional timestamp, string-keyed CellSnapshot
 * entries and a GPS configuration. matches checks type, both flags, the count and GpsConfiguration
 * identity, then the timestamps, and finally delegates to matchMaps, which accepts when every
 * entry of this map has a matching snapshot under the same key in the other map.
 */
package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.internal.kpi.cell.CellSnapshot;

import java.util.HashMap;

public class TimestampMapCriteria extends MapMatcher {

    private final boolean active;
    private final boolean enabled;
    private final int count;
    @Nullable
    private final Long timestamp;
    @NonNull
    private final HashMap<String, CellSnapshot> entries;
    @NonNull
    private final GpsConfiguration gpsConfig;

    public TimestampMapCriteria() {
        // Defaults leave the timestamp null and the entry map empty.
        this(false, false, 0, null, new HashMap<String, CellSnapshot>(0), new GpsConfiguration());
    }

    public TimestampMapCriteria(boolean active, boolean enabled, int count, @Nullable Long timestamp, @NonNull HashMap<String, CellSnapshot> entries, @NonNull GpsConfiguration gpsConfig) {
        this.active = active;
        this.enabled = enabled;
        this.count = count;
        this.timestamp = timestamp;
        this.entries = entries;
        this.gpsConfig = gpsConfig;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getCount() {
        return count;
    }

    @Nullable
    public Long getTimestamp() {
        return timestamp;
    }

    @NonNull
    @Override public GpsConfiguration getGps() {
        return gpsConfig;
    }

    @Override
    public boolean matches(Criteria2 value) {
        if (!(value instanceof TimestampMapCriteria)) {
            return false;
        }
        TimestampMapCriteria _value = (TimestampMapCriteria) value;
        if (this.active != _value.active) {
            return false;
        }
        if (this.enabled != _value.enabled) {
            return false;
        }
        if (this.count != _value.count) {
            return false;
        }
        if (gpsConfig != _value.getGps()) {
            return false;
        }
        // Timestamps are compared only when at least one is set: both null passes, one null fails,
        // and two Longs must be equal by value, so 1000L matches a separately boxed 1000L.
        if (this.timestamp != null || _value.timestamp != null) {
            if (this.timestamp == null || _value.timestamp == null) {
                return false;
            }
            if (!this.timestamp.equals(_value.timestamp)) {
                return false;
            }
        }
        // Extra keys in the other map do not cause a mismatch.
        return matchMaps(entries, _value.entries);
    }
}
