/*
 * Holds schedule settings for a GPS-driven task: an enabled switch, a count, a GpsConfiguration
 * and a flag, with isGpsBased always true. The no-argument constructor gives a disabled instance
 * whose count is -1, whose flag is false and whose GpsConfiguration is a fresh default one.
 */
package com.v3d.equalcore.internal.scheduling.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.internal.task.ScheduleCriteria;

public class GpsCriteria implements Criteria2 {

    /**
     * Criteria
     */
    @NonNull
    private final ScheduleCriteria criteria;

    private final boolean enabled;

    private final int count;

    /**
     * Gps configuration
     */
    private final GpsConfiguration gpsConfiguration;

    private final boolean flag;

    /**
     * gpsConfiguration carries no non-null mark and is stored without a check, so
     * getGpsConfiguration can return null for an instance built this way.
     */
    public GpsCriteria(@NonNull ScheduleCriteria criteria, boolean enabled, int count, GpsConfiguration gpsConfiguration, boolean flag) {
        this.criteria = criteria;
        this.enabled = enabled;
        this.count = count;
        this.gpsConfiguration = gpsConfiguration;
        this.flag = flag;
    }

    @Override
    public ScheduleCriteria getScheduleCriteria() {
        return criteria;
    }

    @Override
    public boolean isGpsBased() {
        return true;
    }

    public int getCount() {
        return count;
    }

    public GpsConfiguration getGpsConfiguration() {
        return gpsConfiguration;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public GpsCriteria() {
        criteria = new ScheduleCriteria();
        enabled = false;
        count = -1;
        gpsConfiguration = new GpsConfiguration();
        flag = false;
    }
}
