/*
 * Holds a cell id and area code pair with its construction time; only toString exposes the two
 * numbers, and no accessor returns them.
 */
package com.v3d.equalcore.internal.provider.events;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

public class EQRadioLocationChanged implements EQKpiEventInterface {

    private int mCid;
    private int mLac;

    private long mTimeStamp;


    public EQRadioLocationChanged(int cid, int lac, @NonNull SimIdentifier simIdentifier) {
        this.mCid = cid;
        this.mLac = lac;
        this.mTimeStamp = System.currentTimeMillis();
    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        // A fixed Integer.MAX_VALUE, regardless of mCid or mLac.
        return Integer.MAX_VALUE;
    }


    @Override
    public long getDate() {
        return this.mTimeStamp;
    }

    @Override
    public String toString() {
        return "EQRadioLocationChanged [mCid=" + mCid + ", mLac="
                + mLac + "]";
    }

    @Override
    public String formatString() {
        // Returns null, so callers that format this event must handle a null string.
        return null;
    }
}
