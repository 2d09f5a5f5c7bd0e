package com.v3d.equalcore.internal.cube.model;

import android.location.Location;

import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.data.cube.EQVoiceCallIssues;

import java.util.Date;

/**
 * Bean object to describe the count of call status.
 */
public class VoiceCallIssues implements EQVoiceCallIssues {


    /**
     * Last fail phone number
     */
    @Nullable
    public String mLastFailPhoneNumber;

    /**
     * Last fail date
     */
    @Nullable
    public Date mLastFailDate;

    /**
     * Last Fail Location
     */
    @Nullable
    public Location mLastFailLocation;


    /**
     * Call total count
     */
    public int mCallTotalCount = 0;

    /**
     * Call failed count
     */
    public int mCallFailedCount = 0;

    /**
     * Call connected count
     */
    public int mCallConnectedCount = 0;

    /**
     * Call missed count
     */
    public int mCallMissedCount = 0;

    /**
     * @see EQVoiceCallIssues
     */
    @Override
    public int getConnectedCount() {
        return mCallConnectedCount;
    }

    /**
     * @see EQVoiceCallIssues
     */
    @Override
    public int getFailedCount() {
        return mCallFailedCount;
    }

    /**
     * @see EQVoiceCallIssues
     */
    @Nullable
    @Override
    public Date getLastFailDate() {
        // Returns the same mutable Date instance that is stored here, so changing it changes this
        // bean.
        return mLastFailDate;
    }


    /**
     * @see EQVoiceCallIssues
     */
    @Nullable
    @Override
    public Location getLastFailLocation() {
        // The same stored Location instance is returned, and it may be null when no failure
        // location was recorded.
        return mLastFailLocation;
    }

    /**
     * @see EQVoiceCallIssues
     */
    @Nullable
    @Override
    public String getLastFailPhoneNumber() {
        return mLastFailPhoneNumber;
    }

    /**
     * @see EQVoiceCallIssues
     */
    @Override
    public int getMissedCount() {
        return mCallMissedCount;
    }

    /**
     * @see EQVoiceCallIssues
     */
    @Override
    public int getTotalCount() {
        // Stored on its own and not summed from the failed, connected and missed counts, so those
        // three need not add up to it.
        return mCallTotalCount;
    }

}
