/* Stand-in for the SDK maker's Google location services library (not served): hands the availability check on to Google Play services' own. */
package com.v3d.eps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

public final class ServicesAvailability {

    private ServicesAvailability() {
    }

    /**
     * @return true when Google Play services are installed and usable on this device
     */
    public static boolean areServicesAvailable(Context context) {
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
