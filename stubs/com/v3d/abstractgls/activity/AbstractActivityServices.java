/* Stand-in for the SDK maker's activity recognition library (not served; it needs Google Play services, which these machines lack). */
package com.v3d.abstractgls.activity;

public abstract class AbstractActivityServices {

    /**
     * Receives each detected activity
     */
    public interface DetectionCallback {
        void onActivityDetected(ActivityDetection detection);
    }

    public abstract void requestActivityUpdates();

    public abstract void removeActivityUpdates();
}
