package com.misarel.sdk.core.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateUtils;

import com.misarel.mx.android.serializationUtil.PersistentLong;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkTime;

import java.util.TimeZone;

/**
 * Central source for time of day.
 * Helps to ensure synchronized timing across the application.
 *
 * Tracks the offset between the device clock and the time
 * reported by the server.
 */
public class ServerTime
{
    /**
     * Device clock minus server clock, in milliseconds. Server time = System.currentTimeMillis() −
     * offset. It is persisted across restarts and starts at 0.
     */
    private final PersistentLong
        pTimeOffsetMillis;

    /**
     * Wall-clock and monotonic readings in milliseconds from the last sync or clock change. Only
     * differences between them matter, since nanoTime has no fixed origin.
     */
    private long
        lastLocalTimeMillis,
        lastLocalNanoTimeMillis;

    /**
     * Becomes true after the first setServerTime(). Until then, an OS clock change resets the
     * offset to 0.
     */
    private boolean
        inSync;

    /**
     * Acquire the global instance of Server to Local time mapping.
     *
     * @return singleton instance
     */
    public static synchronized ServerTime get()
    {
        if (singleton == null)
        { singleton = new ServerTime(); }
        return singleton;
    }
    private static ServerTime singleton;

    /**
     * Each instance registers its own receiver on the application context.
     */
    public ServerTime()
    {
        // Load any persisted time offset
        pTimeOffsetMillis
            = PersistentLong.constructNew()
                .setFile(Sdk.env().getMainPrefs())
                .setKey("com.misarel.android.schedules.background.ServerTime." +
                    "pTimeOffsetMillis")
                .setNonNull()
                .setInitialValue(0L);
        lastLocalTimeMillis
            = System.currentTimeMillis();
        lastLocalNanoTimeMillis
            = System.nanoTime() / 1000000;
        inSync
            = false;

        Sdk.env().getApplication()
            .registerReceiver(
                new BroadcastReceiver()
                {
                    // Register for callbacks when user updates OS clock
                    @Override
                    public void onReceive(Context context, Intent intent)
                    { onOsTimeChanged(); }
                },
                new IntentFilter(Intent.ACTION_TIME_CHANGED)
            );
    }

    /**
     * The size of the clock jump is the wall-clock elapsed time minus the monotonic elapsed time,
     * and it is added to the offset. For example, 10 s pass but the user moves the clock 60 s
     * forward: 70000 − 10000 = 60000 is added, so server time is unchanged. The new offset is kept
     * only when in sync and larger than 15 s in magnitude; otherwise it resets to 0.
     */
    private void onOsTimeChanged()
    {
        // Capture current time on entry
        final long nowMillis
            = System.currentTimeMillis();
        final long
            nowNanoMillis
                = System.nanoTime()
                / 1000000;

        // Compute difference between reported time changes
        long systemNanoTimeChange
            = lastLocalNanoTimeMillis
            - nowNanoMillis;
        long systemTimeChange
            = lastLocalTimeMillis
            - nowMillis;

        // Estimate new real-time vs system-time offset
        final long newOffsetMillis
            = pTimeOffsetMillis.get()
            + systemNanoTimeChange
            - systemTimeChange ;

        // Store offset if reasonably accurate between system & real time
        if (inSync && Math.abs(newOffsetMillis) > SdkTime.MIN_DEV)
        { pTimeOffsetMillis.set(newOffsetMillis); }
        else
        { pTimeOffsetMillis.set(0L); }

        // Recompute for next event
        lastLocalTimeMillis
            = nowMillis;
        // The baselines are moved so the next event measures only the change since this one.
        lastLocalNanoTimeMillis
            = nowNanoMillis;
    }

    /**
     * Get system time, adjusted to match the time reported by the server.
     *
     * @return milliseconds since start of Unix time
     */
    public synchronized long currentTimeMillis()
    { return System.currentTimeMillis() - pTimeOffsetMillis.get(); }

    /**
     * Get current time in its component parts.
     *
     * @return aggregation of local time, timezone and server offset.
     */
    public synchronized SdkTime getCurrentTime()
    {
        return new SdkTime(
            System.currentTimeMillis(),
            timeZoneMillis(),
            offsetMillis(),
            System.nanoTime());
    }

    /**
     * Identifies the time difference between the device clock and the server clock.
     *
     * @return milliseconds from system time to server time (i.e. variable
     * {@link #pTimeOffsetMillis})
     */
    public synchronized Long offsetMillis()
    { return pTimeOffsetMillis.get(); }

    /**
     * Compute the difference between server time and the timezone local
     * to this device.
     *
     * @return Milliseconds from UTC to local timezone
     */
    private long timeZoneMillis()
    {
        // Acquire a snapshot (as the system time may be changing)
        final long snapshotSystemTime
            = System.currentTimeMillis();

        // Identify the offset of the local device timezone,
        // then round the total offset to the nearest quarter hour

        final TimeZone timeZone
            = TimeZone.getDefault();

        // The zone offset is looked up at server time, then the server offset is added and the
        // total is taken modulo one day. Adding 7.5 minutes before truncating rounds to the
        // nearest quarter hour. For example, +5:30 (19,800,000) plus an offset of 200,000 gives
        // 20,000,000, then 20,450,000 / 60,000 = 340 / 15 = 22 × 900,000 = 19,800,000, which is
        // +5:30.
        final int
            offsetZone
                = timeZone.getOffset(
                    snapshotSystemTime -
                        pTimeOffsetMillis.get()),
            offsetTotal
                = (int) Math.floorMod(pTimeOffsetMillis.get()
                    + offsetZone,
                    DateUtils.DAY_IN_MILLIS);

        // Compute offset from GMT to the nearest quarter hour
        final long lookupRemainder
            = offsetTotal + DateUtils.MINUTE_IN_MILLIS * 15 / 2,
            lookupOffset
                = (lookupRemainder / DateUtils.MINUTE_IN_MILLIS / 15)
                * DateUtils.MINUTE_IN_MILLIS * 15;

        // Wrap offsets beyond UTC+14 around to their negative equivalent
        if (lookupOffset > DateUtils.HOUR_IN_MILLIS * 14)
        { return lookupOffset - DateUtils.DAY_IN_MILLIS; }
        else if (lookupOffset < DateUtils.HOUR_IN_MILLIS * 12)
        { return lookupOffset; }
        else // lookupOffset between 12 and 14
        {
            // A total between +12 h and +14 h stays positive only when the zone itself is at least
            // +9 h. Otherwise a day is subtracted to give the negative equivalent.
            if (offsetZone >=
                DateUtils.HOUR_IN_MILLIS * 9)
            { return lookupOffset; }
            else if (offsetZone <
                DateUtils.HOUR_IN_MILLIS * 9)
            { return lookupOffset - DateUtils.DAY_IN_MILLIS; }
        }
        return lookupOffset;
    }

    /**
     * Update server time.
     *
     * @param serverUnixTime reported by server, given to the second.
     */
    public synchronized void setServerTime(
        long serverUnixTime)
    {
        // Add one half second to adjust for expectation that server
        // notifies us half way through the current second.
        serverUnixTime += 500;

        // 1. Get the current system time
        // 2. Adjust system time by the last known offset
        // because the server is reporting the real time and
        // we need to update the offset based on its delta from
        // the local system time.
        final long snapshotSystemTime
            = System.currentTimeMillis();
        // serverUnixTime is in milliseconds with whole-second precision. The offset changes only
        // when the adjusted drift exceeds 30 s. For example, system 1,000,100,000 and server
        // 1,000,000,000 (+500 = 1,000,000,500) give a drift of 99,500, which becomes the offset.
        // inSync is set even when the offset is left unchanged.
        final long snapshotNanoTime
            = System.nanoTime()/1000000;

        // Test if adjusted system time differs from server time by more than 30 seconds
        if (Math.abs(snapshotSystemTime
            - pTimeOffsetMillis.get()
            - serverUnixTime)
            > SdkTime.MAX_DEV)
        {
            // Update last point tracking trips
            lastLocalTimeMillis
                = snapshotSystemTime;
            lastLocalNanoTimeMillis
                = snapshotNanoTime;

            // Update local offset
            pTimeOffsetMillis.set(
                snapshotSystemTime - serverUnixTime);
        }

        // Mark as having completed synchronization
        inSync
            = true;
    }
}
