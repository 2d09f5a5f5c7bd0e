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
    public String lastFailPhoneNumber;

    /**
     * Last fail date
     */
    @Nullable
    public Date lastFailDate;

    /**
     * Last Fail Location
     */
    @Nullable
    public Location lastFailLocation;


    /**
     * Call total count
     */
    public int totalCount = 0;

    /**
     * Call failed count
     */
    public int failedCount = 0;

    /**
     * Call connected count
     */
    public int connectedCount = 0;

    /**
     * Call missed count
     */
    public int missedCount = 0;

    /**
     * @see EQVoiceCallIssues
     */
    @Override
    public int getConnectedCount() {
        return connectedCount;
    }

    /**
     * @see EQVoiceCallIssues
     */
    @Override
    public int getFailedCount() {
        return failedCount;
    }

    /**
     * @see EQVoiceCallIssues
     */
    @Nullable
    @Override
    public Date getLastFailDate() {
        // Returns the same mutable Date instance that is stored here, so changing it changes this
        // bean.
        return lastFailDate;
    }


    /**
     * @see EQVoiceCallIssues
     */
    @Nullable
    @Override
    public Location getLastFailLocation() {
        // The same stored Location instance is returned, and it may be null when no failure
        // location was recorded.
        return lastFailLocation;
    }

    /**
     * @see EQVoiceCallIssues
     */
    @Nullable
    @Override
    public String getLastFailPhoneNumber() {
        return lastFailPhoneNumber;
    }

    /**
     * @see EQVoiceCallIssues
     */
    @Override
    public int getMissedCount() {
        return missedCount;
    }

    /**
     * @see EQVoiceCallIssues
     */
    @Override
    public int getTotalCount() {
        // Stored on its own and not summed from the failed, connected and missed counts, so those
        // three need not add up to it.
        return totalCount;
    }

}
