// Stand-in for the measurement SDK's location services library (com.v3d.abstractgls), not served by any registry.
package com.v3d.abstractgls.location;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Location source of the GPS provider: updates and last known location go to a callback.
 */
public abstract class AbstractLocationServices {

    public interface LocationServicesCallback {
        void onLocationRetrieved(@Nullable Location location);
    }

    public abstract void requestLocationUpdates(@NonNull LocationParameters parameters);

    public abstract void removeLocationUpdates();

    public abstract void getLastLocation(@NonNull LocationServicesCallback callback);
}
