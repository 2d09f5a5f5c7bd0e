package com.v3d.equalcore.internal.provider.impl.applications.usage.bucket.session;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.util.Locale;

/**
 * One continuous stretch of a single application under a fixed generation and roaming state. A
 * generation or roaming change splits it into consecutive sessions that share launchTime.
 */
class ApplicationSession {

    @NonNull
    private final ApplicationInfo applicationInfo;
    /**
     * launchTime is when the app was opened, and beginTime is when this slice starts. The two
     * differ for slices after a split and for sessions carried in from an earlier period. Both are
     * -1 when unset.
     */
    private final long launchTime;
    private final long beginTime;
    private final long endTime;
    private final int  roamingCoverage;
    @NonNull
    private final EQNetworkGeneration    generation;
    /**
     * launched means the session was opened by a type 1 or 6 event. completed means it was closed
     * by a pause event, and only completed sessions get a duration bucket.
     */
    private final boolean launched;
    private final boolean completed;
    @NonNull
    private final String  subscriberId;

    /**
     * @param applicationInfo  information of the application launched
     * @param roamingCoverage  roaming
     * @param generation       network generation
     * @param launchTime       open time
     * @param beginTime        begin time
     * @param endTime          end  time
     * @param hasBeenLaunched  has been launched
     * @param hasBeenCompleted has been completed
     * @param subscriberId     SIM identifier for which the trigger occurred
     */
    private ApplicationSession(@NonNull ApplicationInfo applicationInfo, int roamingCoverage, @NonNull EQNetworkGeneration generation, long launchTime, long beginTime, long endTime, boolean hasBeenLaunched, boolean hasBeenCompleted, @NonNull String subscriberId) {
        this.applicationInfo = applicationInfo;
        this.roamingCoverage = roamingCoverage;
        this.generation = generation;
        this.launchTime = launchTime;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.launched = hasBeenLaunched;
        this.completed = hasBeenCompleted;
        this.subscriberId = subscriberId;
    }

    Builder toBuilder() {
        // Copies everything except launched, completed and launches. A split-off continuation
        // therefore starts with launched false, and toUsageBucket does not count it as a second
        // launch.
        return new Builder(applicationInfo, subscriberId).setGeneration(generation).setRoamingCoverage(roamingCoverage).setLaunchTime(launchTime).setBeginTime(beginTime).setEndTime(endTime);
    }

    @NonNull
    ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    long getBeginTime() {
        return beginTime;
    }

    long getEndTime() {
        return endTime;
    }

    long getLaunchTime() {
        return launchTime;
    }

    @NonNull
    EQNetworkGeneration getGeneration() {
        return generation;
    }

    int getRoamingCoverage() {
        return roamingCoverage;
    }

    @NonNull
    public String getSubscriberId() {
        return subscriberId;
    }

    boolean isCompleted() {
        return completed;
    }

    boolean isLaunched() {
        return launched;
    }

    @Override
    public String toString() {
        return "ApplicationSession{" +
                "app=" + applicationInfo.getPackageName() +
                ", roaming=" + roamingCoverage +
                ", techno=" + generation +
                ", Begin=" + TimeUtils.formatTimestamp(beginTime, Locale.FRENCH) +
                ", end=" + TimeUtils.formatTimestamp(endTime, Locale.FRENCH) +
                ", hasBeenLaunched=" + launched +
                ", mSubscriberId=" + subscriberId +
                '}';
    }

    /**
     * Application session builder
     */
    static final class Builder {

        /**
         * -1 and null mean unset, and build() passes them through unchecked.
         */
        private long                      launchTime   = -1;
        private int                       roamingCoverage = -1;
        private EQNetworkGeneration generation     = null;
        private long                      beginTime    = -1;
        private long                      endTime      = -1;
        private boolean                   launched  = false;
        private boolean                   completed  = false;
        /**
         * Holds the event type (1 or 6) that opened the session, not a count. buildSessions uses
         * it to drop short type 6 sessions.
         */
        private int       launches = -1;
        @NonNull
        private final ApplicationInfo applicationInfo;
        private final String subscriberId;

        Builder(@NonNull ApplicationInfo applicationInfo, @NonNull String subscriberId) {
            this.applicationInfo = applicationInfo;
            this.subscriberId = subscriberId;
        }

        Builder setRoamingCoverage(int roamingCoverage) {
            this.roamingCoverage = roamingCoverage;
            return this;
        }

        Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        Builder setLaunchTime(long launchTime) {
            this.launchTime = launchTime;
            return this;
        }

        Builder setGeneration(EQNetworkGeneration generation) {
            this.generation = generation;
            return this;
        }

        Builder setLaunched(boolean launched) {
            this.launched = launched;
            return this;
        }

        public int getLaunches() {
            return this.launches;
        }

        Builder setBeginTime(long beginTime) {
            this.beginTime = beginTime;
            return this;
        }

        Builder setLaunches(int launches) {
            this.launches = launches;
            return this;
        }

        Builder setCompleted(boolean completed) {
            this.completed = completed;
            return this;
        }

        /**
         * Meaningful only once both times are set. For example, begin 1000 and end 3500 give 2500.
         */
        public long getDuration() {
            return this.endTime - this.beginTime;
        }

        ApplicationSession build() {
            return new ApplicationSession(applicationInfo, roamingCoverage, generation, launchTime, beginTime, endTime, launched, completed, subscriberId);
        }
    }
}
