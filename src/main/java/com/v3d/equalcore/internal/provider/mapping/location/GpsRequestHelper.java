/*
 * Static helpers that tie one GpsConfiguration to location requests. createRequest opens a request
 * on the given client, and shouldUseFix later checks whether a reading meets that same
 * configuration. Both read isEnabled, getAccuracy and isActivityEnabled, so the accuracy asked for
 * is the accuracy enforced.
 */
package com.v3d.equalcore.internal.provider.mapping.location;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.android.library.location.LocationInformation;
import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.location.client.LocationRequest;
import com.v3d.android.library.location.gls.activity.ActivityInformation;

public class GpsRequestHelper {

    @NonNull
    public static LocationRequest createRequest(
            @NonNull LocationClient locationClient,
            @NonNull GpsConfiguration configuration,
            @NonNull Looper callbackLooper,
            @NonNull LocationRequest.Callback callback) {

        boolean locationEnabled = configuration.isEnabled();
        return locationClient.createRequest(
                configuration.getSearchTime() * 1000L,
                locationEnabled ? configuration.getAccuracy() : null,
                configuration.isActivityEnabled(),
                callbackLooper,
                callback
        );
    }

    /**
     * Whether the location and activity information meet the requirements of the configuration.
     */
    public static boolean shouldUseFix(
            @Nullable LocationInformation location,
            @Nullable ActivityInformation activity,
            @NonNull GpsConfiguration configuration) {

        // With an accuracy limit of 50, a reading at 65 is rejected and one at exactly 50 passes,
        // since the test is strictly greater. When location is disabled, a null or coarse reading
        // is accepted.
        if (configuration.isEnabled() && (location == null || location.getAccuracy() > configuration.getAccuracy())) {
            return false;
        }
        // When activity is required, only SUCCESS counts; OS_DISABLED, NOT_AVAILABLE or a missing
        // reading reject the fix.
        if (configuration.isActivityEnabled() && (activity == null || activity.getConnectionStatus() != ActivityInformation.ConnectionStatus.SUCCESS)) {
            return false;
        }
        return true;
    }
}
