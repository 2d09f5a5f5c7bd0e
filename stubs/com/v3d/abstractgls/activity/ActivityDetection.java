/* Stand-in for the SDK maker's activity recognition library (not served): one detected activity. */
package com.v3d.abstractgls.activity;

public class ActivityDetection {

    public enum ActivityType {
        STILL,
        ON_FOOT,
        WALKING,
        RUNNING,
        ON_BICYCLE,
        IN_VEHICLE,
        TILTING,
        UNKNOWN
    }

    private final ActivityType activityType;

    private final int confidence;

    private final long time;

    public ActivityDetection(ActivityType activityType, int confidence, long time) {
        this.activityType = activityType;
        this.confidence = confidence;
        this.time = time;
    }

    public ActivityType getActivityType() {
        return activityType;
    }

    public int getConfidence() {
        return confidence;
    }

    public long getTime() {
        return time;
    }
}
