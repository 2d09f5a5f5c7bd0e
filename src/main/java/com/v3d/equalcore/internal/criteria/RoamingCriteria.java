/*
 * Describes roaming conditions through active, background, wifi and cellular flags plus a
 * RoamingMode. Getters expose every value, and matches compares all five one after another,
 * returning false at the first mismatch; getGps builds a new default configuration per call.
 */
package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.manager.RoamingMode;

public class RoamingCriteria implements Criteria2 {
    private final boolean active;
    private final boolean background;
    private final boolean wifi;
    private final boolean cellular;
    @NonNull
    private RoamingMode roamingMode;

    public RoamingCriteria() {
        // Defaults: all flags false and roaming mode OFF.
        this(false, false, false, false, RoamingMode.OFF);
    }

    public RoamingCriteria(boolean active, boolean background, boolean wifi, boolean cellular, @NonNull RoamingMode roamingMode) {
        this.active = active;
        this.background = background;
        this.wifi = wifi;
        this.cellular = cellular;
        this.roamingMode = roamingMode;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @NonNull
    @Override public GpsConfiguration getGps() {
        return new GpsConfiguration();
    }

    public boolean isBackground() {
        return background;
    }

    public boolean isCellular() {
        return cellular;
    }

    public boolean isWifi() {
        return wifi;
    }

    @NonNull
    public RoamingMode getRoamingMode() {
        return roamingMode;
    }

    @Override
    public boolean matches(Criteria2 value) {
        if (!(value instanceof RoamingCriteria)) {
            return false;
        }

        RoamingCriteria _value = (RoamingCriteria) value;
        // Example: criteria differing only in wifi, true versus false, pass this check and fail at
        // the wifi step.
        if (active != _value.active) {
            return false;
        }
        if (background != _value.background) {
            return false;
        }
        if (wifi != _value.wifi) {
            return false;
        }
        if (cellular != _value.cellular) {
            return false;
        }
        // Compared with !=, so two modes count as equal only when they are the same object.
        if (roamingMode != _value.roamingMode) {
            return false;
        }
        return true;
    }
}
