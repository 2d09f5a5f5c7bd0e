/*
 * Builds the location provider configuration from a count criteria. A count of exactly 1 selects
 * Mode.HIGH, and any other count, such as 0 or 2, selects Mode.LOW; the active flag passes
 * straight through.
 */
package com.v3d.equalcore.internal.provider.mapping.location;

import androidx.annotation.NonNull;

import com.v3d.android.library.location.LocationInformationProviderConfiguration;
import com.v3d.android.library.location.abstracts.Mode;
import com.v3d.equalcore.internal.criteria.CountCriteria;

public class LocationConfigFactory {

    @NonNull
    public LocationInformationProviderConfiguration createConfiguration(@NonNull CountCriteria criteria) {
        Mode mode = criteria.getCount() == 1 ? Mode.HIGH : Mode.LOW;
        return new LocationInformationProviderConfiguration(criteria.isActive(), mode);
    }
}
