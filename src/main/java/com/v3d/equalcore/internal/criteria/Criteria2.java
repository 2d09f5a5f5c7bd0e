package com.v3d.equalcore.internal.criteria;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.equalcore.internal.scenario.config.component.ProviderCriterion;

/**
 * Provides an unified interface for representing all criteria types.
 *
 */
public interface Criteria2 extends ProviderCriterion {
    /**
     * Checks if a criteria is active.
     *
     * @return boolean if the criteria is active
     */
    boolean isActive();

    /**
     * Gets GPS configuration.
     *
     * @return @non-null {@link GpsConfiguration} object
     */
    @NonNull GpsConfiguration getGps();

    /**
     * Compares two criteria.
     *
     * @param value other criteria
     *
     * @return boolean if both criteria are equal
     */
    boolean matches(Criteria2 value);
}
