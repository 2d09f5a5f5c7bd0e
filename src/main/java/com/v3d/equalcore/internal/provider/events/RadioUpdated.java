package com.v3d.equalcore.internal.provider.events;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

/**
 * Event used when the radio status changes on the phone.
 */
public class RadioUpdated implements EQKpiEventInterface {

    /**
     * Creation time stamp
     */
    private long mTimeStamp;

    /**
     * Radio SimIdentifier.
     */
    @NonNull
    private final SimIdentifier mSimIdentifier;

    /**
     * Creates an updated radio event
     *
     * @param simIdentifier Corresponds to {@link SimIdentifier} structure.
     */
    public RadioUpdated(@NonNull SimIdentifier simIdentifier) {
        // The event is dated when it is built, using the system wall clock.
        this.mTimeStamp = System.currentTimeMillis();
        this.mSimIdentifier = simIdentifier;
    }

    /* (non-Javadoc)
     * @see com.v3d.equalcore.internal.provider.events.EQKpiEventInterface#formatString()
     */
    @Override
    public String formatString() {
        // Not supported for this event. It always throws.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.v3d.equalcore.internal.provider.events.EQKpiEventInterface#getDate()
     */
    @Override
    public long getDate() {
        return mTimeStamp;
    }

    /* (non-Javadoc)
     * @see com.v3d.equalcore.internal.provider.events.EQKpiEventInterface#getEventId()
     */
    @Override
    public int getEventId() {
        // The identifier is read from EQKpiEvents, so it follows the server id of RADIO_UPDATED.
        return EQKpiEvents.RADIO_UPDATED.getServerId();
    }

    /* (non-Javadoc)
     * @see com.v3d.equalcore.internal.provider.events.EQKpiEventInterface#getIntValue()
     */
    @Override
    public int getIntValue() {
        // Not supported for this event. It always throws.
        throw new UnsupportedOperationException();
    }

    /**
     * @return Corresponds to {@link SimIdentifier} structure.
     */
    @NonNull
    public SimIdentifier getSimIdentifier() {
        return mSimIdentifier;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "RadioUpdated{" +
                "mTimeStamp=" + mTimeStamp +
                ", mSimIdentifier=" + mSimIdentifier +
                '}';
    }
}
