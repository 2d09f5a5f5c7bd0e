package com.v3d.equalcore.internal.settings;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.RoamingMode;

/**
 * Simply keep settings of roaming
 */
public class RoamingSettings {
    /**
     * true if enabled
     */
    private final boolean enabled;
    /**
     * Duration value
     */
    private final long durationMillis;

    /**
     * Flag value
     */
    private final boolean flagged;

    /**
     * Roaming mode
     */
    @NonNull
    private final RoamingMode roamingMode;

    /**
     * The level
     */
    private int level;

    /**
     * Constructor with default value
     */
    public RoamingSettings() {
        // Default state: disabled, zero duration, not flagged, level 0 and roaming mode OFF.
        this(false, 0, false, 0, RoamingMode.OFF);
    }

    /**
     * Constructor with given values
     */
    public RoamingSettings(boolean enabled, long durationMillis, boolean flagged,
                           int level,
                           @NonNull RoamingMode mode) {
        this.enabled = enabled;
        this.durationMillis = durationMillis;
        this.flagged = flagged;
        this.roamingMode = mode;
        // level is not final, but only this constructor assigns it.
        this.level = level;
    }

    /**
     * @param other - the object to compare with
     * @return true if this object contains same information as the other
     */
    public boolean isSameAs(RoamingSettings other) {
        // All five fields must agree, including level, which has no getter. other must not be
        // null, or this throws NullPointerException.
        return enabled == other.enabled && durationMillis == other.durationMillis && flagged == other.flagged
                && roamingMode == other.roamingMode && level == other.level;
    }

    /**
     * @return true if this object is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return true if this object is flagged
     */
    public boolean isFlagged() {return flagged;}

    @NonNull
    public RoamingMode getRoamingMode() {
        return roamingMode;
    }
}
