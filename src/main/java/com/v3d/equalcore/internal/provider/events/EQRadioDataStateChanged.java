/*
 * Records a radio data-state change for one SIM with its construction time, exposing the state as
 * the EQDataStatus enum, its ordinal as an int, and that ordinal as text.
 */
package com.v3d.equalcore.internal.provider.events;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQDataStatus;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

public class EQRadioDataStateChanged implements EQKpiEventInterface {

    private EQDataStatus mDataState;

    private long mTimeStamp;
    /**
     * Sim identifier
     */
    @NonNull
    private final SimIdentifier mSimIdentifier;


    public EQRadioDataStateChanged(EQDataStatus dataState, @NonNull SimIdentifier simIdentifier){
        this.mDataState = dataState;
        // Time is read at construction, so getDate is the moment this object was made.
        this.mTimeStamp = System.currentTimeMillis();
        this.mSimIdentifier = simIdentifier;
    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        // Ordinal-based, so the number follows EQDataStatus declaration order: the first declared
        // constant gives 0, and formatString gives "0" for it.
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

    public EQDataStatus getDataState(){
        return this.mDataState;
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
}
