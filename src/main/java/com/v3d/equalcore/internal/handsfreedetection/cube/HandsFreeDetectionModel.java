/*
 * Holds one hands-free detection record: call status, activity, proximity, network state and
 * generation, radio bearer generation, Wi-Fi status, hands-free type, screen state and sim slot,
 * plus a duration and a count. Instances come only from Builder.build, which passes the builder's
 * current fields to the private constructor. No field has a setter, so a change means newBuilder,
 * the relevant setter, then build again. HandsFreeDetectionCubeQueries fills a Builder column by
 * column from each cube result row.
 */
package com.v3d.equalcore.internal.handsfreedetection.cube;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeType;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeVoiceStatus;
import com.v3d.equalcore.external.manager.result.enums.ProximityType;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.handsfreedetection.HandsFreeEventData;
import com.v3d.equalcore.internal.kpi.enums.EQActivityType;

/**
 * Model object that contains the data result for being saved into cube
 */
public class HandsFreeDetectionModel implements CubeEvent, HandsFreeEventData {

    /**
     * Like every field below, this is set only through the constructor; a field left unset on the
     * Builder arrives here as null, 0 or false.
     */
    private HandsFreeVoiceStatus mCallStatus;

    private EQActivityType mActivityType;

    private ProximityType mProximityType;

    private EQNetworkStatus mNetstate;

    private EQNetworkGeneration mNetworkGeneration;

    /**
     * Kept separate from mNetworkGeneration; queryHandsFreeModels never sets it, so models read
     * back from the cube carry null here.
     */
    private EQNetworkGeneration mRadioBearerGeneration;

    /**
     * The only final field; getDate does not return it.
     */
    private final long mTimestamp;

    private EQWiFiStatus mWiFiStatus;

    private HandsFreeType mHandsFreeType;

    /**
     * Duration in milliseconds, as toString labels it; rows read from the cube take it from the
     * useDuration metric.
     */
    private long mDuration;

    /**
     * Taken from the cube's count metric when read back; toString does not include it.
     */
    private int mCount;

    private int mSimSlotIdentifier;

    //Screen on status
    private boolean isScreenOn;

    /**
     * Returns null rather than formatting any field; toString gives the readable form.
     */
    @Override
    public String formatString() {
        return null;
    }

    /**
     * Returns 0 whatever mTimestamp holds; the record's time is available through getTimestamp.
     */
    @Override
    public long getDate() {
        return 0;
    }

    /**
     * Returns a fixed 0, as getIntValue below does; neither reads any field.
     */
    @Override
    public int getEventId() {
        return 0;
    }

    @Override
    public int getIntValue() {
        return 0;
    }

    public EQActivityType getActivityType() {
        return mActivityType;
    }

    public HandsFreeVoiceStatus getCallStatus() {
        return mCallStatus;
    }

    public int getCount() {
        return mCount;
    }

    public long getDuration() {
        return mDuration;
    }

    public HandsFreeType getHandsFreeType() {
        return mHandsFreeType;
    }

    public EQNetworkStatus getNetstate() {
        return mNetstate;
    }

    public EQNetworkGeneration getNetworkGeneration() {
        return mNetworkGeneration;
    }

    public ProximityType getProximityType() {
        return mProximityType;
    }

    public EQNetworkGeneration getRadioBearerGeneration() {
        return mRadioBearerGeneration;
    }

    public int getSimSlotIdentifier() {
        return mSimSlotIdentifier;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public EQWiFiStatus getWiFiStatus() {
        return mWiFiStatus;
    }

    public boolean isScreenOn() {
        return isScreenOn;
    }

    /**
     * Rebuild a builder from current state.
     *
     * @return the newly created builder, containing all the data parsed
     */
    @NonNull
    public Builder newBuilder() {
        // Copies all thirteen fields, so newBuilder().build() yields a model with the same values,
        // and one setter call before build changes only that field.
        return new Builder()
                .setCallStatus(mCallStatus)
                .setActivityType(mActivityType)
                .setNetstate(mNetstate)
                .setNetworkGeneration(mNetworkGeneration)
                .setRadioBearerGeneration(mRadioBearerGeneration)
                .setProximityType(mProximityType)
                .setTimestamp(mTimestamp)
                .setWiFiStatus(mWiFiStatus)
                .setScreenOn(isScreenOn)
                .setDuration(mDuration)
                .setHandsFreeType(mHandsFreeType)
                .setCount(mCount)
                .setSimSlotIdentifier(mSimSlotIdentifier);
    }

    @Override
    public String toString() {
        return "[ " +
                "Timestamp: " + mTimestamp + ", " +
                "ActivityType: " + mActivityType + ", " +
                "Hands Free Type: " + mHandsFreeType + ", " +
                "Netstate: " + mNetstate + ", " +
                "Network Generation: " + mNetworkGeneration + ", " +
                "Radio Bearer generation: " + mRadioBearerGeneration + ", " +
                "Proximity Type: " + mProximityType + ", " +
                "Wifi Status : " + mWiFiStatus + ", " +
                "Screen On : " + isScreenOn + ", " +
                "is Call Active : " + mCallStatus + ", " +
                "Duration (ms): " + mDuration + ", " +
                "Sim Slot identifier : " + mSimSlotIdentifier +
                " ]";
    }

    /**
     * Arguments are positional. networkGeneration and radioBearerGeneration share a type and sit
     * side by side, so swapping them in build would still compile but store each value in the
     * other field.
     */
    private HandsFreeDetectionModel(HandsFreeVoiceStatus callStatus, EQActivityType activityType, EQNetworkStatus netstate, EQNetworkGeneration networkGeneration, EQNetworkGeneration radioBearerGeneration, ProximityType proximityType, long timestamp, EQWiFiStatus wifiStatus, boolean screenOn, long duration, HandsFreeType handfreeType, int count, int simSlotIdentifier) {
        this.mCallStatus = callStatus;
        this.mActivityType = activityType;
        this.mNetstate = netstate;
        this.mNetworkGeneration = networkGeneration;
        this.mProximityType = proximityType;
        this.mTimestamp = timestamp;
        this.mWiFiStatus = wifiStatus;
        this.isScreenOn = screenOn;
        this.mDuration = duration;
        this.mHandsFreeType = handfreeType;
        this.mCount = count;
        this.mRadioBearerGeneration = radioBearerGeneration;
        this.mSimSlotIdentifier = simSlotIdentifier;

    }

    /**
     * Builder for the HandsFreeDetectionModel class
     */
    public final static class Builder {

        HandsFreeVoiceStatus callStatus;
        EQActivityType activityType;

        /**
         * timestamp, netstate, screenOn, duration and count are public and can be assigned
         * directly without the setters; the other builder fields are package-private.
         */
        public long timestamp;
        public EQNetworkStatus netstate;

        EQNetworkGeneration networkGeneration;
        EQNetworkGeneration radioBearerGeneration;

        ProximityType proximityType;
        EQWiFiStatus wiFiStatus;

        public boolean screenOn;
        public long duration;

        public int count;
        HandsFreeType handsFreeType;

        /**
         * Stays 0 unless setSimSlotIdentifier is called.
         */
        int simSlotIdentifier;

        public Builder() {
        }

        public Builder setActivityType(EQActivityType activityType) {
            this.activityType = activityType;
            return this;
        }

        public Builder setRadioBearerGeneration(EQNetworkGeneration radioBearerGeneration) {
            this.radioBearerGeneration = radioBearerGeneration;
            return this;
        }

        public Builder setNetstate(EQNetworkStatus netstate) {
            this.netstate = netstate;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setNetworkGeneration(EQNetworkGeneration networkGeneration) {
            this.networkGeneration = networkGeneration;
            return this;
        }

        public Builder setSimSlotIdentifier(int simSlotIdentifier) {
            this.simSlotIdentifier = simSlotIdentifier;
            return this;
        }

        public Builder setWiFiStatus(EQWiFiStatus wiFiStatus) {
            this.wiFiStatus = wiFiStatus;
            return this;
        }

        public Builder setProximityType(ProximityType proximityType) {
            this.proximityType = proximityType;
            return this;
        }

        public Builder setCallStatus(HandsFreeVoiceStatus callStatus) {
            this.callStatus = callStatus;
            return this;
        }

        public Builder setScreenOn(boolean screenOn) {
            this.screenOn = screenOn;
            return this;
        }

        public Builder setHandsFreeType(HandsFreeType handsFreeType) {
            this.handsFreeType = handsFreeType;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        /**
         * Reads the fields as they stand when called, so one builder can produce several models;
         * each call creates a new instance, and later setter calls do not affect models already
         * built.
         */
        public HandsFreeDetectionModel build() {
            return new HandsFreeDetectionModel(callStatus, activityType, netstate, networkGeneration, radioBearerGeneration, proximityType, timestamp, wiFiStatus, screenOn, duration, handsFreeType, count, simSlotIdentifier);
        }
    }

}
