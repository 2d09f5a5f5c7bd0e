package com.v3d.equalcore.internal.provider.events;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

/**
 * Wrapper object for aggregate data bearer changes.
 */
public class EQAggregateBearerChanged implements EQKpiEventInterface {

    /**
     * The network in which the aggregate bearer was changed.
     */
    @NonNull
    private EQNetworkType mNetworkType;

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
     * The timestamp is taken at construction, not supplied by the caller. getDate returns it.
     */
    public EQAggregateBearerChanged(@NonNull SimIdentifier simIdentifier,
                                    @NonNull EQNetworkType networkType) {
        this.mNetworkType = networkType;
        this.mSimIdentifier = simIdentifier;
        this.mTimeStamp = System.currentTimeMillis();
    }

    @Override
    public int getEventId() {
        // -1 is the event id shared by most events in this package.
        return -1;
    }

    @Override
    public int getIntValue() {
        // Both the int and the string form come from the network type key, e.g. a key of 5 gives 5
        // and "5".
        return this.mNetworkType.getKey();
    }

    @Override
    public long getDate() {
        return this.mTimeStamp;
    }

    @Override
    public String formatString() {
        return String.valueOf(this.mNetworkType.getKey());
    }

    /**
     * Getter of this object
     *
     * @return The network in which the aggregate bearer was changed.
     */
    @NonNull
    public EQNetworkType getNetworkType() {
        return mNetworkType;
    }

    /**
     * Getter of the sim identifier
     *
     * @return the sim identifier which caught this information
     */
    @NonNull
    public SimIdentifier getSimIdentifier() {
        return mSimIdentifier;
    }

    @Override
    public String toString() {
        // The timestamp is not part of this text.
        return "EQAggregateBearerChanged{" +
                "mNetworkType=" + mNetworkType +
                " simIdentifier = " + mSimIdentifier +
                '}';
    }
}
