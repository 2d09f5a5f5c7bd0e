/*
 * Translates the location library's source enum into the public location status; GpsKpiMapper uses
 * the result to decide whether a reading is usable.
 */
package com.v3d.equalcore.internal.provider.mapping.location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.location.LocationInformation;
import com.v3d.equalcore.external.manager.result.enums.EQLocationStatus;

public class LocationStatusMapper {

    /**
     * Convert LocationInformation.Source to EQLocationStatus
     *
     * @param source can be null, he means not available
     */
    @NonNull
    public static EQLocationStatus toLocationStatus(@Nullable LocationInformation.Source source) {
        // The null check is needed because a switch on a null enum throws NullPointerException.
        // Null, and any source without a case, falls through to NOT_AVAILABLE.
        if (source != null) {
            switch (source) {
                case NETWORK:
                    return EQLocationStatus.NETWORK_ONLY;
                case GPS:
                    return EQLocationStatus.GPS_ONLY;
                case FUSED:
                    return EQLocationStatus.BOTH;
                // DISABLED gets its own status rather than NOT_AVAILABLE, so GpsKpiMapper still
                // records the reading.
                case DISABLED:
                    return EQLocationStatus.DISABLE_BY_OS;
            }
        }
        return EQLocationStatus.NOT_AVAILABLE;
    }
}
