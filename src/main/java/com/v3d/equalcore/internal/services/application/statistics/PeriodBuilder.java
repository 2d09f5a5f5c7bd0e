/*
 * Reduces a list of time ranges to their distinct start/end pairs, keeping first-seen order and
 * skipping null entries. Period2 is the value type: two periods are equal when both ends match,
 * and hashCode is built from both ends. Example: the ranges 0–3600000, 0–3600000 and
 * 3600000–7200000 give two periods.
 */
package com.v3d.equalcore.internal.services.application.statistics;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.provider.EventHistory.TimeRange;

import java.util.ArrayList;

class PeriodBuilder {

    PeriodBuilder() {
    }

    @NonNull
    ArrayList<Period2> buildPeriods(@NonNull ArrayList<TimeRange> timeRanges) {
        ArrayList<Period2> periods = new ArrayList<>();
        for (TimeRange timeRange : timeRanges) {
            if (timeRange != null) {
                final Period2 toPeriod = toPeriod(timeRange);
                // contains relies on Period2.equals and scans the list linearly for each range.
                if (!periods.contains(toPeriod)) {
                    periods.add(toPeriod);
                }
            }
        }
        return periods;
    }

    private Period2 toPeriod(@NonNull TimeRange timeRange) {
        return new Period2(timeRange.getStartTime(), timeRange.getEndTime());
    }

    static class Period2 {
        private final long startInMillis;
        private final long endInMillis;

        public Period2(long startInMillis, long endInMillis) {
            this.startInMillis = startInMillis;
            this.endInMillis = endInMillis;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Period2 that = (Period2) o;

            return this.startInMillis == that.startInMillis && this.endInMillis == that.endInMillis;
        }

        @Override
        public int hashCode() {
            // Folds each long's high and low halves as Long.hashCode does, then combines the two
            // results with 31, so equal periods give equal hashes.
            return ((int) (this.startInMillis ^ (this.startInMillis >>> 32))) * 31 + ((int) (this.endInMillis ^ (this.endInMillis >>> 32)));
        }

        @Override
        public String toString() {
            return "Period{" +
                    "startInMillis=" + startInMillis +
                    ", endInMillis=" + endInMillis +
                    '}';
        }

        long getEndInMillis() {
            return endInMillis;
        }

        long getStartInMillis() {
            return startInMillis;
        }
    }
}
