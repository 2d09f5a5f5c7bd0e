/*
 * Holds one snapshot of device time, its offset from server time and the time-zone offset, all in
 * milliseconds. It also keeps a System.nanoTime start point for measuring elapsed time.
 */
package com.misarel.sdk.api;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SdkTime {

    public static final long SECOND = 1000;
    public static final long MINUTE = 60 * SECOND;
    public static final long HOUR = 60 * MINUTE;
    /**
     * DAY works out to 86,400,000 ms.
     */
    public static final long DAY = 24 * HOUR;
    public static final long MIN_DEV = 15 * SECOND;
    public static final long MAX_DEV = 30 * SECOND;

    @JsonProperty
    long timeMillis;
    @JsonProperty
    long offsetMillis;
    @JsonProperty
    long timeZoneMillis;
    long nanoTime;

    public long getOffsetMillis() {
        return offsetMillis;
    }

    public SdkTime(long time, long timeZoneOffset, long serverOffset, long nanoStartTime) {
        timeMillis = time;
        timeZoneMillis = timeZoneOffset;
        offsetMillis = serverOffset;
        nanoTime = nanoStartTime;
    }

    public long getServerTimeMillis() {
        // offsetMillis is device time minus server time: device 10,000 with offset 2,000 gives
        // server 8,000.
        return this.timeMillis - this.offsetMillis;
    }

    public long getDeviceTimeMillis() {
        return this.timeMillis;
    }

    public long getLocalizedServerTimeMillis() {
        // With those values and a one-hour zone of 3,600,000, this gives 3,608,000.
        return this.timeMillis - this.offsetMillis + this.timeZoneMillis;
    }

    public long getTimeZoneMillis() {
        return this.timeZoneMillis;
    }

    public int getTimeZoneMinutes() {
        // Division truncates toward zero: 3,600,000 gives 60, and -5,430,000 gives -90.
        return (int) (this.timeZoneMillis / 60_000);
    }

    public long getDurationMillis() {
        // Meaningful only within the process that took the start value, since nanoTime has no
        // fixed origin.
        return (System.nanoTime() - this.nanoTime) / 1_000_000;
    }

    public Long getNanoStartTime() {
        return this.nanoTime;
    }

    public long toServerTimeMillis(long localTime) {
        return localTime - this.offsetMillis;
    }
}
