/*
 * Mutable snapshot of a voice call test: the number dialled, the planned and elapsed length and
 * the current state, each updated through its setter as the call goes on.
 */
package com.v3d.equalcore.internal.kpi.rawdata;

import com.v3d.equalcore.internal.kpi.EQRawDataBase;

/**
 * Progress of a voice call test.
 */
public class VoiceCallRawData extends EQRawDataBase {

    private static final long serialVersionUID = 1;

    /**
     * Null until setPhoneNumber is called, while the int fields below start at 0, so a 0 cannot be
     * told apart from a value never set.
     */
    private String mPhoneNumber;
    /** Planned length of the call in seconds */
    private int mDuration;
    /** Time elapsed since the call started, in seconds */
    private int mCurrentDuration;
    /** State of the call */
    private int mState;

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getCurrentDuration() {
        return mCurrentDuration;
    }

    public void setCurrentDuration(int currentDuration) {
        mCurrentDuration = currentDuration;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }
}
