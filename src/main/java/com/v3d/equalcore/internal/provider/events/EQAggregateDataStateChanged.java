/*
 * Carries one aggregate data-status change for a SIM, stamped with the wall-clock time at
 * construction, and exposes the status both as an int and as a string, each taken from the enum's
 * ordinal.
 */
package com.v3d.equalcore.internal.provider.events;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQDataStatus;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

/**
 * Wrapper object for aggregate data status change.
 */
public class EQAggregateDataStateChanged implements EQKpiEventInterface {

    /**
     * Sim identifier
     */
    @NonNull
    private SimIdentifier mSimIdentifier;
    /**
     * Timestamp of this event
     */
    private long mTimeStamp;

    /**
     * aggregate data state
     */
    @NonNull
    private EQDataStatus mDataState;


    public EQAggregateDataStateChanged(@NonNull SimIdentifier simIdentifier,
                                       @NonNull EQDataStatus dataState) {
        this.mDataState = dataState;
        this.mSimIdentifier = simIdentifier;
        // The timestamp is taken here, so getDate reports when this wrapper was built rather than
        // any time supplied by the caller.
        this.mTimeStamp = System.currentTimeMillis();
    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        // Because the value is the enum ordinal, it follows EQDataStatus declaration order: a
        // state declared third yields 2, and reordering the constants changes both this number and
        // formatString's text.
        return this.mDataState.ordinal();
    }

    @Override
    public long getDate() {
        return this.mTimeStamp;
    }

    @Override
    public String formatString() {
        return String.valueOf(this.mDataState.ordinal());
    }

    /**
     * Getter of the sim identifier
     *
     * @return the sim identifier
     */
    @NonNull
    public SimIdentifier getSimIdentifier() {
        return mSimIdentifier;
    }

    @Override
    public String toString() {
        return "EQAggregateDataStateChanged{" +
                "mDataState=" + mDataState +
                " simIdentifier = " + mSimIdentifier +
                '}';
    }
}
