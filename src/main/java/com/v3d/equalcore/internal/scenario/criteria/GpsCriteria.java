package com.v3d.equalcore.internal.scenario.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;

public class GpsCriteria implements Criteria2 {


    /**
     * true if the gps is enabled
     */
    private final boolean enabled;

    /**
     * the count
     */
    private final int count;

    /**
     * Gps configuration
     */
    @NonNull
    private final GpsConfiguration gpsConfig;

    /**
     * Constructor of this criteria object
     *
     * @param enabled true if enabled
     * @param count the count
     * @param gpsConfig Gps configuration
     */
    public GpsCriteria(boolean enabled, int count, @NonNull GpsConfiguration gpsConfig) {
        this.enabled = enabled;
        this.count = count;
        this.gpsConfig = gpsConfig;

    }

    @Override
    public boolean isActive() {
        return enabled;
    }


    /**
     * @return count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return gps configuration
     */
    @NonNull
    public GpsConfiguration getGpsConfig() {
        return gpsConfig;
    }

    @Override
    public boolean matches(Criteria2 you) {

        // The active state is read through isActive before the cast. For a GpsCriteria, isActive
        // returns its enabled flag.
        if (!(you instanceof GpsCriteria) || you.isActive() != this.enabled) {
            return false;
        }

        final GpsCriteria your = ((GpsCriteria) you);

        // count and the GPS configuration must also agree.
        return
                your.getCount() == this.count &&
                        your.gpsConfig == this.gpsConfig;
    }

}
