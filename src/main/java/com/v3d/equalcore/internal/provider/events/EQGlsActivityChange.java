/*
 * Activity change event whose timestamp is taken at construction. The activity itself is filled in
 * later through the part returned by getActivityKpiPart, which returns the same part instance on
 * every call.
 */
package com.v3d.equalcore.internal.provider.events;

import com.v3d.equalcore.internal.kpi.part.EQActivityKpiPart;

/**
 * Activity (still, walking, in vehicle...) changed event, carrying a fresh part for the caller to fill
 */
public class EQGlsActivityChange implements EQKpiEventInterface {

    private final EQActivityKpiPart mActivityKpiPart = new EQActivityKpiPart();

    private final long mTimeStamp;

    public EQGlsActivityChange() {
        this.mTimeStamp = System.currentTimeMillis();
    }

    public EQActivityKpiPart getActivityKpiPart() {
        return mActivityKpiPart;
    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        // Returns -1 until the part gets an activity type, then the ordinal of that type;
        // formatString uses the same value.
        return mActivityKpiPart.getActivityType() != null ? mActivityKpiPart.getActivityType().ordinal() : -1;
    }

    @Override
    public long getDate() {
        return mTimeStamp;
    }

    @Override
    public String formatString() {
        return String.valueOf(getIntValue());
    }
}
