/*
 * Immutable set of parameters handed to a SnapshotParser: the applications to report on, a time
 * window, an optional subscriber id and the parsing method. Instances come only from the nested
 * Builder. The Builder fixes the list, subscriber id and method when it is created, and the window
 * bounds can be set by chained calls before build().
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.g.c;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;

import java.util.ArrayList;

public class SnapshotInput {

    @NonNull
    private final ArrayList<ApplicationInfo> applications;

    private final long beginTimestamp;
    private final long endTimestamp;
    @Nullable
    private final String subscriberId;
    private final int parsingMethod;

    @NonNull
    public ArrayList<ApplicationInfo> getApplications() {
        // Returns the same list instance given to the Builder, so changes made by either side are
        // visible to the other.
        return applications;
    }

    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    @Nullable
    public String getSubscriberId() {
        return subscriberId;
    }

    public int getParsingMethod() {
        return parsingMethod;
    }

    private SnapshotInput(@NonNull ArrayList<ApplicationInfo> applications, long beginTimestamp, long endTimestamp, @Nullable String subscriberId, int parsingMethod) {
        this.applications = applications;
        this.beginTimestamp = beginTimestamp;
        this.endTimestamp = endTimestamp;
        this.subscriberId = subscriberId;
        this.parsingMethod = parsingMethod;
    }

    public static final class Builder {
        @NonNull
        private final ArrayList<ApplicationInfo> applications;
        /**
         * Window defaults are a begin of 0 (the epoch) and an end read once, when the Builder is
         * created rather than when build() runs. A Builder kept for a while therefore ends its
         * window at its creation time unless setEndTimestamp is called.
         */
        private long beginTimestamp = 0L;
        private long endTimestamp = System.currentTimeMillis();
        @Nullable
        private final String subscriberId;
        private final int parsingMethod;

        public Builder(@NonNull ArrayList<ApplicationInfo> applications, @Nullable String subscriberId, int parsingMethod) {
            this.applications = applications;
            this.subscriberId = subscriberId;
            this.parsingMethod = parsingMethod;
        }

        public Builder setBeginTimestamp(long beginTimestamp) {
            this.beginTimestamp = beginTimestamp;
            return this;
        }

        public Builder setEndTimestamp(long endTimestamp) {
            this.endTimestamp = endTimestamp;
            return this;
        }

        public SnapshotInput build() {
            return new SnapshotInput(applications, beginTimestamp, endTimestamp, subscriberId, parsingMethod);
        }
    }
}
