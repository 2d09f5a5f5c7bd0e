/*
 * Builds the activity provider configuration from a boolean criteria, passing along only its
 * active flag; nothing else in the criteria is read.
 */
package com.v3d.equalcore.internal.provider.mapping.location;

import androidx.annotation.NonNull;

import com.v3d.android.library.location.gls.activity.ActivityInformationProviderConfiguration;
import com.v3d.equalcore.internal.criteria.BooleanCriteria;

public class ActivityConfigFactory {

    @NonNull
    public ActivityInformationProviderConfiguration createConfiguration(@NonNull BooleanCriteria criteria) {
        return new ActivityInformationProviderConfiguration(criteria.isActive());
    }
}
