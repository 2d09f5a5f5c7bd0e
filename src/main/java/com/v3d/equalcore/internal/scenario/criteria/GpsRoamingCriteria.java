/*
 * Bundles an enabled flag, a count, a level, a GPS configuration, an optional URL, a roaming mode
 * and a limit, all fixed at construction. Matching against another instance looks only at the
 * enabled flag, count, level and configuration. The URL, mode and limit are carried for callers to
 * read but never decide whether two criteria match.
 */
package com.v3d.equalcore.internal.scenario.criteria;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.manager.RoamingMode;

import java.net.URL;

public class GpsRoamingCriteria implements Criteria2 {

    /**
     * true if enabled
     */
    private final boolean enabled;

    /**
     * the count
     */
    private final int count;

    /**
     * the level
     */
    private final int level;

    /**
     * Gps configuration
     */
    private final GpsConfiguration gpsConfig;

    /**
     * URL of the roaming
     */
    private final URL url;

    /**
     * Running mode
     */
    @NonNull
    private final RoamingMode mode;

    /**
     * The limit
     */
    private final int limit;

    /**
     * Constructor of this criteria object
     */
    public GpsRoamingCriteria(boolean enabled, int count, int level, GpsConfiguration gpsConfig, @Nullable URL url, @NonNull RoamingMode mode, int limit) {
        this.enabled = enabled;
        this.count = count;
        this.level = level;
        // The configuration has no null annotation and nothing rejects null, so getGpsConfig
        // returns whatever was passed, null included.
        this.gpsConfig = gpsConfig;
        this.url = url;
        this.mode = mode;
        this.limit = limit;
    }

    @Override
    public boolean isActive() {
        return enabled;
    }

    /**
     * @return the limit
     */
    public int getLimit() {
        return this.limit;
    }

    /**
     * @return gps configuration
     */
    public GpsConfiguration getGpsConfig() {
        return gpsConfig;
    }

    /**
     * @return count
     */
    public int getCount() {
        return count;
    }

    /**
     * The roaming URL
     *
     * @return the url
     */
    @Nullable
    public URL getUrl() {
        return url;
    }

    public int getLevel() {
        return level;
    }

    @NonNull
    public RoamingMode getMode() {
        return mode;
    }

    @Override
    public boolean matches(Criteria2 you) {

        if (!(you instanceof GpsRoamingCriteria)) {
            return false;
        }

        final GpsRoamingCriteria your = ((GpsRoamingCriteria) you);

        // The configuration is compared by reference with ==, so two separate but equal
        // configuration objects do not match. Criteria that differ only in URL, mode or limit
        // still match.
        return
                your.isActive() == this.enabled &&
                        your.getCount() == this.count &&
                        your.getLevel() == this.level &&
                        your.getGpsConfig() == this.gpsConfig;
    }

}
