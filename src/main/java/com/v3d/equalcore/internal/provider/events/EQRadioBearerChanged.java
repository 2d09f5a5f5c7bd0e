/*
 * Records a radio bearer change for one SIM, holding the network type and the wall-clock time of
 * construction; the int and string views both come from the network type's key.
 */
package com.v3d.equalcore.internal.provider.events;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

public class EQRadioBearerChanged implements EQKpiEventInterface {

    private EQNetworkType mNetworkType;

    private long mTimeStamp;
    /**
     * Sim identifier
     */
    @NonNull
    private final SimIdentifier mSimIdentifier;


    public EQRadioBearerChanged(EQNetworkType networkType, @NonNull SimIdentifier simIdentifier){
        this.mNetworkType = networkType;
        this.mTimeStamp = System.currentTimeMillis();
        this.mSimIdentifier = simIdentifier;

    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        // Requires a non-null network type, since the constructor accepts it unchecked and this
        // call dereferences it.
        return this.mNetworkType.getKey();
    }

    @Override
    public long getDate() {
        return this.mTimeStamp;
    }

    @Override
    public String formatString() {
        // Gives the same key as getIntValue in decimal text, e.g. a key of 13 becomes "13".
        return String.valueOf(this.mNetworkType.getKey());
    }

    public EQNetworkType getNetworkType(){
        return this.mNetworkType;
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
        // The SIM identifier and timestamp are not included in this text.
        return "EQRadioBearerChanged [mNetworkType=" + mNetworkType + "]";
    }
}
