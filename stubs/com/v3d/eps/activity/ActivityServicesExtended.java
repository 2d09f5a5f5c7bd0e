/* Stand-in for the SDK maker's Google activity recognition client (not served; Google Play services are absent here): no recognition service runs, so no detection is delivered. */
package com.v3d.eps.activity;

import android.content.Context;

import com.v3d.abstractgls.activity.AbstractActivityServices;

public class ActivityServicesExtended extends AbstractActivityServices {

    public ActivityServicesExtended(Context context, DetectionCallback callback) {
    }

    @Override
    public void requestActivityUpdates() {
        // no recognition service to subscribe to
    }

    @Override
    public void removeActivityUpdates() {
        // nothing was subscribed
    }
}
