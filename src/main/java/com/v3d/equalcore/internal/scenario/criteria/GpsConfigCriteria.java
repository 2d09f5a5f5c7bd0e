/*
 * Pairs an enabled flag with a GPS configuration and matches another instance only when both flags
 * are equal and the configurations are equal by equals.
 */
package com.v3d.equalcore.internal.scenario.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;

public class GpsConfigCriteria implements Criteria2 {

    /**
     * true if enabled
     */
    private final boolean enabled;

    /**
     * the GPS configuration
     */
    @NonNull
    private final GpsConfiguration gpsConfig;

    /**
     * Default constructor, disabled with a default GPS configuration
     */
    public GpsConfigCriteria() {
        // The no-argument form yields a disabled criteria holding a newly built configuration.
        this(false, new GpsConfiguration());
    }

    /**
     * Constructor of this criteria object
     */
    public GpsConfigCriteria(boolean enabled, @NonNull GpsConfiguration gpsConfig) {
        this.enabled = enabled;
        this.gpsConfig = gpsConfig;
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    @Override
    public boolean matches(Criteria2 you) {

        // Null or a different type returns false before the cast.
        if (!(you instanceof GpsConfigCriteria)) {
            return false;
        }

        final GpsConfigCriteria your = ((GpsConfigCriteria) you);

        // Configurations are compared with equals rather than ==, so the result depends on how
        // that class defines equality.
        return
                this.enabled == your.enabled &&
                        this.gpsConfig.equals(your.gpsConfig);
    }

    /**
     * @return gps configuration
     */
    @NonNull
    public GpsConfiguration getGpsConfig() {
        return gpsConfig;
    }
}
