package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.manager.RoamingMode;

/**
 * Roaming settings used as a criterion. Every field is final, so an instance never changes after
 * it is built.
 */
public class RoamingConfig implements Criteria2 {

    /**
     * <p>Initialize a roaming config with all events disabled</p>
     */
    public RoamingConfig() {
        // The mode must be given explicitly here because roamingMode is non-null; OFF is used
        // alongside the three false flags.
        this(false, false, false, RoamingMode.OFF);
    }

    private final boolean dataEnabled;
    private final boolean voiceEnabled;
    private final boolean gpsEnabled;
    @NonNull
    private final RoamingMode roamingMode;

    @Override
    public boolean matches(Criteria2 other) {
        if (other instanceof RoamingConfig) {
            // matches only when all flags and the roaming mode are equal
            return dataEnabled == ((RoamingConfig) other).dataEnabled
                    && voiceEnabled == ((RoamingConfig) other).voiceEnabled
                    && gpsEnabled == ((RoamingConfig) other).gpsEnabled
                    && roamingMode.equals(((RoamingConfig) other).roamingMode);
        }
        // A criterion of any other type, including null, never matches.
        return false;
    }

    /**
     * <p>Get the operation mode for this roaming scenario</p>
     *
     * @return {@link RoamingMode}
     */
    @NonNull
    public RoamingMode getRoamingMode() {
        return roamingMode;
    }

    /**
     * Check if roaming voice is enabled
     *
     * @return true if voice roaming is enabled
     */
    public boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    /**
     * @return true if GPS is enabled
     */
    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    /**
     * Retrieve GPS configuration object
     *
     * @return a new default GPS configuration object
     */
    @NonNull
    @Override
    public GpsConfiguration getGps() {
        // Every call builds a fresh object, so two calls never return the same instance.
        return new GpsConfiguration();
    }

    /**
     * @param dataEnabled    true if data roaming is enabled
     * @param voiceEnabled   true if voice roaming is enabled
     * @param gpsEnabled     true if Gps is enabled
     * @param roamingMode    {@link RoamingMode} config
     */
    public RoamingConfig(boolean dataEnabled,
                         boolean voiceEnabled,
                         boolean gpsEnabled,
                         @NonNull RoamingMode roamingMode
                        )
    {
        this.dataEnabled = dataEnabled;
        this.voiceEnabled = voiceEnabled;
        this.gpsEnabled = gpsEnabled;
        this.roamingMode = roamingMode;
    }

    @Override
    public boolean isActive() {
        // Only the data flag decides whether this criterion is active; the voice and GPS flags
        // have no effect on it.
        return dataEnabled;
    }
}
