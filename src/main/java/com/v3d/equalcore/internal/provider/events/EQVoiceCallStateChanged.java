package com.v3d.equalcore.internal.provider.events;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;

/**
 * Just a Wrapper object for a int for call state change event.
 */
public class EQVoiceCallStateChanged implements EQKpiEventInterface {

    /**
     * The call state value
     */
    private int mState;

    /**
     * Timestamp of this event
     */
    private long mTimeStamp;
    /**
     * Sim identifier
     */
    @NonNull
    private final SimIdentifier mSimIdentifier;



    /**
     * state is stored as given, with no range check.
     */
    public EQVoiceCallStateChanged(int state, @NonNull SimIdentifier simIdentifier) {
        this.mState = state;
        this.mSimIdentifier = simIdentifier;
        this.mTimeStamp = System.currentTimeMillis();
    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        // The call state is available only through getState. This and formatString throw.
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
     * Getter of the call state
     *
     * @return the call state
     */
    public int getState() {
        return this.mState;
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
