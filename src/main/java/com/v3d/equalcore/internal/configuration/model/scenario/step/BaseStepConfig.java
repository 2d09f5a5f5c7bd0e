package com.v3d.equalcore.internal.configuration.model.scenario.step;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.internal.configuration.model.scenario.StepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;

import java.util.List;

/**
 * Base of all the Step Configurations (Specs).
 */
public abstract class BaseStepConfig implements StepConfig {

    /**
     * All fields are final and set once in the constructor. The lists and the GPS configuration
     * are stored by reference, not copied, so the caller's instances are the ones the getters
     * return.
     */
    @NonNull private final RoamingMode mRoamingMode;

    /**
     * List of {@link StepTriggerConfig}
     */
    @NonNull private final List<StepTriggerConfig> mTriggers;

    /**
     * List of {@link StepFilterConfig}
     */
    @NonNull private final List<StepFilterConfig> mFilters;

    /**
     * {@link GpsConfiguration}
     */
    @NonNull private final GpsConfiguration mGps;

    /**
     * If true, the step bypasses the user activity detection.
     */
    private final boolean mMustByPassUserActivity;

    /**
     * If true, the WiFi mode is enabled for the step.
     */
    private final boolean mWiFiModeEnabled;

    /**
     * Default constructor.
     *
     * @param mustByPassUserActivity        is Activity Bypass enabled ?
     * @param wiFiModeEnabled               is WiFi Mode enabled ?
     * @param triggers                      list of triggers linked to the step
     * @param filters                       list of available filters for the step
     * @param gps                           gps configuration
     * @param eqRoamingMode                 roaming mode configuration
     */
    public BaseStepConfig(
            final boolean mustByPassUserActivity,
            final boolean wiFiModeEnabled,
            @NonNull final List<StepTriggerConfig> triggers,
            @NonNull final List<StepFilterConfig> filters,
            @NonNull final GpsConfiguration gps,
            @NonNull final RoamingMode eqRoamingMode) {

        this.mMustByPassUserActivity = mustByPassUserActivity;
        this.mWiFiModeEnabled = wiFiModeEnabled;
        this.mTriggers = triggers;
        this.mFilters = filters;
        this.mGps = gps;
        this.mRoamingMode = eqRoamingMode;
    }

    @Override
    @NonNull
    public List<StepFilterConfig> getFilters() {
        // Returns the same list instance that was passed to the constructor.
        return mFilters;
    }

    @Override
    @NonNull
    public GpsConfiguration getGps() {
        return mGps;
    }

    @Override
    @NonNull
    public RoamingMode getRoamingMode() {
        return mRoamingMode;
    }

    @Override
    @NonNull
    public List<StepTriggerConfig> getTriggers() {
        // Returns the same list instance that was passed to the constructor, so anything holding
        // that list sees the same triggers.
        return mTriggers;
    }

    @Override
    public boolean isMustByPassUserActivity() {
        return mMustByPassUserActivity;
    }

    @Override
    public boolean isWiFiModeEnabled() {
        return mWiFiModeEnabled;
    }

    /**
     * If true, network gathering must be checked before executing the step.
     * @warning ONLY Ping, Mail, Http and Ftp must use the network.
     */
    @Override
    public boolean requiresNetwork(){
        // The default is false. Steps that need network gathering checked before they run override
        // this to return true, as the Ftp, Http, Mail and Ping configurations do.
        return false;
    }
}
