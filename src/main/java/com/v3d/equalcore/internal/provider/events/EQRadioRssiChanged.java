/*
 * Records an mRssi value for one SIM with its construction time; the value itself is visible only
 * through toString.
 */
package com.v3d.equalcore.internal.provider.events;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

public class EQRadioRssiChanged implements EQKpiEventInterface {

    private int mRssi;

    private long mTimeStamp;

    /**
     * Sim identifier
     */
    @NonNull
    private final SimIdentifier mSimIdentifier;


    public EQRadioRssiChanged(int rssi, @NonNull SimIdentifier simIdentifier){
        this.mRssi = rssi;
        // getDate returns this construction time, not when the value was measured.
        this.mTimeStamp = System.currentTimeMillis();
        this.mSimIdentifier = simIdentifier;
    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        // Both getIntValue and formatString throw UnsupportedOperationException, so consumers of
        // this event must use the SIM, the date or toString instead of the generic value
        // accessors.
        throw new UnsupportedOperationException();
    }

    @Override
    public long getDate() {
        return this.mTimeStamp;
    }

    @Override
    public String formatString() {
        throw new UnsupportedOperationException();
    }

    /**
     * Getter of the sim identifier
     *
     * @return the sim identifier
     */
    @NonNull
    public SimIdentifier getSimIdentifier(){
        return mSimIdentifier;
    }

    @Override
    public String toString() {
        return "EQRadioRssiChanged [mRssi=" + mRssi + "]";
    }
}
