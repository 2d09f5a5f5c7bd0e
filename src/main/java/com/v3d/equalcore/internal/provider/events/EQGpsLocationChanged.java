/*
 * Location event built around an empty EQGpsKpiPart that the caller fills through getGpsKpiPart,
 * optionally seeded with a status. The int value and the text are the status ordinal. isDisabled
 * groups the three disabled statuses, and a null status counts as not disabled.
 */
package com.v3d.equalcore.internal.provider.events;

import com.v3d.equalcore.external.manager.result.enums.EQLocationStatus;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;

/**
 * Location (or location status) changed event, carrying a fresh GPS part
 */
public class EQGpsLocationChanged implements EQKpiEventInterface {

    private final EQGpsKpiPart mGpsKpiPart = new EQGpsKpiPart();

    private final long mTimeStamp;

    public EQGpsLocationChanged() {
        this.mTimeStamp = System.currentTimeMillis();
    }

    public EQGpsLocationChanged(EQLocationStatus status) {
        // Chaining keeps the timestamp in one place, so both constructors stamp the creation time.
        this();
        mGpsKpiPart.setStatus(status);
    }

    public EQGpsKpiPart getGpsKpiPart() {
        return mGpsKpiPart;
    }

    /**
     * @return true when the location is disabled by the user, the OS or the server
     */
    public boolean isDisabled() {
        EQLocationStatus status = mGpsKpiPart.getStatus();
        return status == EQLocationStatus.DISABLE_BY_USER || status == EQLocationStatus.DISABLE_BY_OS
                || status == EQLocationStatus.DISABLE_BY_SERVER;
    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        // Returns -1 while no status is set, for example after the no-argument constructor.
        return mGpsKpiPart.getStatus() != null ? mGpsKpiPart.getStatus().ordinal() : -1;
    }

    @Override
    public long getDate() {
        return mTimeStamp;
    }

    @Override
    public String formatString() {
        return String.valueOf(getIntValue());
    }

    @Override
    public String toString() {
        // Reads the part's current values, so the text shows whatever the caller has filled in
        // since construction.
        return "EQGpsLocationChanged{status=" + mGpsKpiPart.getStatus() + ", latitude=" + mGpsKpiPart.getLatitude()
                + ", longitude=" + mGpsKpiPart.getLongitude() + ", accuracy=" + mGpsKpiPart.getAccuracy() + "}";
    }
}
