/*
 * Captures, for one SIM, the device and network context at one moment: tethering, network
 * generation, roaming, screen state, the current foreground application and whether data is
 * active, plus the subscriber value and whether the SIM is the default data SIM. Instances are
 * immutable and are created only through the nested Builder. To change a value, copy an instance
 * with newBuilder or newBuilderWithTimestamp, override a field and build a new one. Integer states
 * use -1 for unknown, and the builder's boolean setters translate into the integer encodings the
 * getters expose.
 */
package com.v3d.equalcore.internal.provider.impl.applications.trigger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;
import com.v3d.equalcore.internal.provider.impl.sim.SimIdentifier;
import com.v3d.equalcore.internal.utils.OptionalValue;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.io.Serializable;
import java.util.Locale;

public class TriggerData implements Serializable {

    private final long mEventTimestampInMillis;

    /**
     * Tethering as 1 on, 0 off or -1 when never set.
     */
    private final int mTetheringState;
    /**
     * Null when no generation was set.
     */
    @Nullable
    private final EQNetworkGeneration mGeneration;
    /**
     * Roaming as 2 roaming, 1 not roaming or -1 when never set, as written by setRoamingOn.
     */
    private final int mRoamingCoverage;
    /**
     * Screen as 1 on, 0 off or -1 when never set.
     */
    private final int mScreenOn;
    @NonNull
    private final ApplicationInfo mApplicationInfo;
    private final boolean mForeground;
    private final boolean mDataActivity;

    @NonNull
    private final SimIdentifier mSimIdentifier;

    @NonNull
    private final OptionalValue<String> mSubscriberId;

    @NonNull
    private final OptionalValue<Boolean> mDefaultDataSim;

    @NonNull
    public ApplicationInfo getApplicationInfo() {
        return mApplicationInfo;
    }

    public long getEventTimestampInMillis() {
        return mEventTimestampInMillis;
    }

    @Nullable
    public EQNetworkGeneration getGeneration() {
        return mGeneration;
    }

    public int getRoamingCoverage() {
        return mRoamingCoverage;
    }

    public int getScreenOn() {
        return mScreenOn;
    }

    @NonNull
    public SimIdentifier getSimIdentifier() {
        return mSimIdentifier;
    }

    @NonNull
    public OptionalValue<String> getSubscriberId() {
        return mSubscriberId;
    }

    public int getTetheringState() {
        return mTetheringState;
    }

    public boolean isDataActivity() {
        return mDataActivity;
    }

    @NonNull
    public OptionalValue<Boolean> isDefaultDataSim() {
        return mDefaultDataSim;
    }

    public boolean isForeground() {
        return mForeground;
    }

    /**
     * Copies every field, including the original timestamp, so building without further changes
     * gives an equal-valued snapshot.
     */
    public Builder newBuilder() {
        return new Builder(mEventTimestampInMillis, mSimIdentifier, mSubscriberId, mDefaultDataSim)
                .setGeneration(mGeneration)
                .setRoamingCoverage(mRoamingCoverage)
                .setTetheringState(mTetheringState)
                .setScreenState(mScreenOn)
                .setApplicationInfo(mApplicationInfo)
                .setForeground(mForeground)
                .setDataActivity(mDataActivity);
    }

    /**
     * Same copy, but with a new timestamp; TriggerDataManager uses it so each changed snapshot
     * records when the change happened.
     */
    public Builder newBuilderWithTimestamp(long timestamp) {
        return new Builder(timestamp, mSimIdentifier, mSubscriberId, mDefaultDataSim)
                .setGeneration(mGeneration)
                .setRoamingCoverage(mRoamingCoverage)
                .setTetheringState(mTetheringState)
                .setScreenState(mScreenOn)
                .setApplicationInfo(mApplicationInfo)
                .setForeground(mForeground)
                .setDataActivity(mDataActivity);
    }

    @Override
    public String toString() {
        return "TriggerData{" + "mEventTimestampInMillis=" + TimeUtils.formatTimestamp(mEventTimestampInMillis, Locale.FRENCH) + ", mTetheringState=" + mTetheringState + ", mGeneration=" + mGeneration + ", mRoamingCoverage=" + mRoamingCoverage + ", mScreenOn=" + mScreenOn + ", mDataActivity=" + mDataActivity + ", mApplicationInfo=" + mApplicationInfo + ", mForeground=" + mForeground + ", mSimIdentifier=" + mSimIdentifier + ", mSubscriberId=" + mSubscriberId + '}';
    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private TriggerData(long eventTimestampInMillis, int tetheringState, @Nullable EQNetworkGeneration generation, int roamingCoverage, int screenOn, @NonNull ApplicationInfo applicationInfo, boolean foreground, boolean dataActivity, @NonNull SimIdentifier simIdentifier, @NonNull OptionalValue<String> subscriberId, @NonNull OptionalValue<Boolean> defaultDataSim) {
        mEventTimestampInMillis = eventTimestampInMillis;
        mTetheringState = tetheringState;
        mGeneration = generation;
        mRoamingCoverage = roamingCoverage;
        mScreenOn = screenOn;
        mApplicationInfo = applicationInfo;
        mForeground = foreground;
        mDataActivity = dataActivity;
        mSimIdentifier = simIdentifier;
        mSubscriberId = subscriberId;
        mDefaultDataSim = defaultDataSim;
    }

    public static final class Builder {

        /**
         * Final, so a builder's time can be chosen only through its constructor or
         * newBuilderWithTimestamp.
         */
        private final long timestamp;
        private int tetheringState = -1;
        @Nullable
        private EQNetworkGeneration generation = null;
        private int roamingCoverage = -1;
        private int screenOn = -1;
        @NonNull
        private ApplicationInfo applicationInfo = new ApplicationInfo(-1, "com.android.systemui", "System", "0");
        private boolean foreground;
        private boolean dataActivity = false;
        @NonNull
        private SimIdentifier simIdentifier;
        @NonNull
        private OptionalValue<String> subscriberId;
        @NonNull
        private OptionalValue<Boolean> defaultDataSim;

        /**
         * Only the SIM, its subscriber value and its default-data flag are required; every other
         * field keeps its unknown default until a setter changes it.
         */
        public Builder(long timestamp, @NonNull SimIdentifier simIdentifier, @NonNull OptionalValue<String> subscriberId, @NonNull OptionalValue<Boolean> defaultDataSim) {
            this.timestamp = timestamp;
            this.simIdentifier = simIdentifier;
            this.subscriberId = subscriberId;
            this.defaultDataSim = defaultDataSim;
        }

        /**
         * Raw setter used by the copy methods so a -1 tethering value survives copying; other
         * callers use setTetheringOn.
         */
        private Builder setTetheringState(int tetheringState) {
            this.tetheringState = tetheringState;
            return this;
        }

        /**
         * Raw counterpart of setScreenOn, used when copying so -1 is kept.
         */
        Builder setScreenState(int screenState) {
            this.screenOn = screenState;
            return this;
        }

        /**
         * true gives 1, false gives 0.
         */
        Builder setScreenOn(boolean screenState) {
            this.screenOn = screenState ? 1 : 0;
            return this;
        }

        Builder setTetheringOn(boolean tethering) {
            this.tetheringState = tethering ? 1 : 0;
            return this;
        }

        Builder setRoamingCoverage(int roamingCoverage) {
            this.roamingCoverage = roamingCoverage;
            return this;
        }

        Builder setForeground(boolean foreground) {
            this.foreground = foreground;
            return this;
        }

        Builder setRoamingOn(boolean roaming) {
            // Writes 2 for roaming and 1 otherwise, so after this call roamingCoverage is no
            // longer the unknown -1.
            this.roamingCoverage = roaming ? 2 : 1;
            return this;
        }

        Builder setGeneration(@Nullable EQNetworkGeneration generation) {
            this.generation = generation;
            return this;
        }

        /**
         * Lets TriggerDataManager refresh the subscriber value on a copied snapshot without
         * rebuilding the rest.
         */
        Builder setSubscriberId(@NonNull OptionalValue<String> subscriberId) {
            this.subscriberId = subscriberId;
            return this;
        }

        /**
         * Public, unlike most setters, so code outside this package can set the application.
         */
        public Builder setApplicationInfo(@NonNull ApplicationInfo applicationInfo) {
            this.applicationInfo = applicationInfo;
            return this;
        }

        Builder setDataActivity(boolean hasActiveData) {
            this.dataActivity = hasActiveData;
            return this;
        }

        /**
         * Refreshed the same way as setSubscriberId.
         */
        Builder setDefaultDataSim(@NonNull OptionalValue<Boolean> defaultSim) {
            this.defaultDataSim = defaultSim;
            return this;
        }

        public TriggerData build() {
            // Reads the builder's current fields; a builder can be built again after more setter
            // calls, and each build gives a separate snapshot.
            return new TriggerData(timestamp, tetheringState, generation, roamingCoverage, screenOn, applicationInfo, foreground, dataActivity, simIdentifier, subscriberId, defaultDataSim);
        }
    }
}
