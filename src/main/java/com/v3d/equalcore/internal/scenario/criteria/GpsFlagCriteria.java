package com.v3d.equalcore.internal.scenario.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;

/**
 * Criteria on a GPS flag, a level and a GPS configuration. It is active only when enabled.
 */
public class GpsFlagCriteria implements Criteria2 {


    /**
     * true if the gps flag is enabled
     */
    private final boolean enabled;

    /**
     * the level
     */
    private final int level;

    /**
     * the actual flag
     */
    private final boolean flag;

    /**
     * Gps configuration
     */
    private final GpsConfiguration gpsConfig;

    /**
     * Constructor of this criteria object
     */
    public GpsFlagCriteria(boolean enabled, int level, boolean flag, @NonNull GpsConfiguration gpsConfig) {
        this.enabled = enabled;
        this.level = level;
        this.flag = flag;
        this.gpsConfig = gpsConfig;
    }

    @Override
    public boolean isActive() {
        return enabled;
    }


    /**
     * @return level
     */
    public int getLevel() {
        return level;
    }

    /**
     * @return gps configuration
     */
    @NonNull
    public GpsConfiguration getGpsConfig() {
        return gpsConfig;
    }


    /**
     * @return flag
     */
    public boolean isFlag() { return flag;}

    /**
     * @return true if this object is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean matches(Criteria2 you) {

        // Only another GpsFlagCriteria can match.
        if (!(you instanceof GpsFlagCriteria)) {
            return false;
        }

        final GpsFlagCriteria your = ((GpsFlagCriteria) you);

        // All four fields must agree: enabled, level, flag and the GPS configuration.
        return
                your.isEnabled() == this.enabled &&
                        your.getLevel() == this.level &&
                        your.gpsConfig == this.gpsConfig &&
                        your.flag == this.flag;
    }

}
