/*
 * Immutable pair of millisecond timestamps describing a span of time. equals and hashCode are
 * based on both bounds, so BucketSplitter can use intervals as map keys and two intervals with the
 * same bounds match.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Immutable time interval between a start and an end timestamp in milliseconds.
 */
public class TimeInterval {

    private final long startTimeInMillis;
    private final long endTimeInMillis;

    public TimeInterval(final long startTimeInMillis, final long endTimeInMillis) {
        this.startTimeInMillis = startTimeInMillis;
        this.endTimeInMillis = endTimeInMillis;
    }

    /**
     * Nothing enforces start before end, so the result can be zero or negative; 2000 to 1500 gives
     * -500.
     */
    public long getDuration() {
        return endTimeInMillis - startTimeInMillis;
    }

    public long getEndTimeInMillis() {
        return endTimeInMillis;
    }

    public long getStartTimeInMillis() {
        return startTimeInMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        // Exact class check, so an instance of a subclass never equals a TimeInterval.
        if (TimeInterval.class != o.getClass()) return false;

        final TimeInterval that = (TimeInterval) o;

        return this.startTimeInMillis == that.startTimeInMillis &&
                this.endTimeInMillis == that.endTimeInMillis;
    }

    @Override
    public int hashCode() {
        int result = (int) (startTimeInMillis ^ (startTimeInMillis >>> 32));
        result = 31 * result + (int) (endTimeInMillis ^ (endTimeInMillis >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Dates are formatted with the platform's default locale and time zone.
        final DateFormat format = SimpleDateFormat.getDateTimeInstance();
        return "DurationBucket{" +
                "mStartTimeInMillis=" + startTimeInMillis +
                " (" + format.format(new Date(startTimeInMillis)) + ")" +
                ", mEndTimeInMillis=" + endTimeInMillis +
                " (" + format.format(new Date(endTimeInMillis)) + ")" +
                '}';
    }
}
