/*
 * Defines the common read side of every monitor event: raw identity, serial and timing values,
 * plus default methods that derive from them a resolved event type, a readable type text and
 * Timestamp objects. Type lookups go through MisarelAppMonitorEventType by the stored integer id.
 * The two timing values are microsecond counts that are turned into Timestamp on demand. Static
 * helpers compose a default source identifier from an Android Context and create a current
 * timestamp with sub-millisecond detail.
 */
package com.misarel.sdk.androidlib.ipc.events;

import android.content.Context;

import androidx.annotation.Nullable;

import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.DoubleMath;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.time.TimeSpan;
import com.misarel.mx.java.time.Timestamp;

public interface IMisarelAppMonitorEvent {

    //region PROPERTY HANDLERS

    MisarelAppMonitorEventFormat getFormat();

    String getSourceAppIdentifier();

    Long getSourceAppSessionNumber();

    Integer getSourceAppPID();

    Long getSerialNumber();

    Integer getTypeId();

    @Nullable
    Long getBroadcastTimestampInMicros();

    @Nullable
    Long getReceptionTimestampInMicros();

    default boolean canResolveType() {

        // Resolvable only when an id is stored and tryFromId finds a matching type; an id with no
        // defined type gives false.
        Integer typeId = getTypeId();

        return

            typeId != null
                && MisarelAppMonitorEventType.tryFromId(typeId) != null;

    }

    default MisarelAppMonitorEventType getType() {

        Integer typeId = getTypeId();

        // Only a missing id is turned into null here; a non-null id goes straight to fromId.
        // Callers needing a value for every case use getType_safe.
        return

            typeId != null
                ? MisarelAppMonitorEventType.fromId(typeId)
                : null;

    }

    default MisarelAppMonitorEventType getType_safe() {

        // Falls back to MISSING_DEFINITION both when no id is stored and when the id matches no
        // type.
        return

            canResolveType()
                ? getType()
                : MisarelAppMonitorEventType.MISSING_DEFINITION;

    }

    default String getTypeInfo() {

        Integer typeId = getTypeId();

        // Three outcomes: "(null)" when there is no id, the type's own toString() when the id
        // resolves, and otherwise, for an undefined id of 42, "UNKNOWN (id=42)".
        if (typeId == null)
            return "(null)";

        MisarelAppMonitorEventType type = MisarelAppMonitorEventType.tryFromId(typeId);

        if (type != null)
            return type.toString();
        else
            return "UNKNOWN (id=" + typeId + ")";

    }

    default boolean typeEquals(@Nullable MisarelAppMonitorEventType arg) {

        // Compares integer ids rather than enum constants; a null arg is compared as a null id
        // against the stored one.
        return

            ObjectOps.genericEquals(

                this.getTypeId(),

                arg != null
                    ? arg.getId()
                    : null

            );

    }

    /**
     * Null when no broadcast time was recorded.
     */
    default Timestamp getBroadcastTimestamp() {

        Long unixTimestamp = this.getBroadcastTimestampInMicros();

        return

            unixTimestamp == null
                ? null
                : Timestamp
                .fromUnit(
                    TimeUnit.MICROSECONDS,
                    unixTimestamp);

    }

    default Timestamp getReceptionTimestamp() {

        // Same microsecond conversion as the broadcast time; null when no reception time was set.
        Long unixTimestamp = this.getReceptionTimestampInMicros();

        return

            unixTimestamp == null
                ? null
                : Timestamp
                .fromUnit(
                    TimeUnit.MICROSECONDS,
                    unixTimestamp);

    }

    //endregion PROPERTY HANDLERS

    //region UTILITY HANDLERS

    /**
     * Uses {@link Context#getPackageName()} to compose the identifier.
     */
    static String composeDefaultSourceAppIdentifier(
            Context ctx) {

        return ctx.getPackageName();

    }

    static String tryComposeDefaultSourceAppIdentifier(
            Func<Context> ctxGetter) {

        // A RuntimeException from either the getter or getPackageName lands in the catch and
        // yields a fixed placeholder text. This includes the NullPointerException from a null
        // getter or a null Context.
        try {

            return

                composeDefaultSourceAppIdentifier(
                    ctxGetter.invoke());

        } catch (RuntimeException e) {

            return "(failed to get context for source app identifier)";

        }

    }

    /**
     * Creates a {@link Timestamp} for the current time, shifted by the sub-millisecond
     * fraction taken from {@link System#nanoTime()}.
     */
    static Timestamp createCurrentMicrosAccurateTimestamp() {
        // Example: a nanoTime of 1,234,567,890 ns is 1234.56789 ms. Its fraction 0.56789 minus 0.5
        // is 0.06789 ms, so 67.89 µs is added to now(). The shift therefore stays within half a
        // millisecond of now() in either direction.
        return

                Timestamp
                        .now()
                        .after(

                                TimeSpan
                                        .fromUnit(
                                                TimeUnit.MICROSECONDS,
                                                TimeUnit
                                                        .convertFromTo(
                                                                TimeUnit.MILLISECONDS,
                                                                TimeUnit.MICROSECONDS,
                                                                DoubleMath.frac01(
                                                                        TimeUnit
                                                                                .convertFromTo(
                                                                                        TimeUnit.NANOSECONDS,
                                                                                        TimeUnit.MILLISECONDS,
                                                                                        System.nanoTime()
                                                                                )

                                                                                /*
                                                                 * Sub-millisecond fraction of nanoTime,
                                                                 * shifted into the [-0.5, 0.5) ms range.
                                                                 */
                                                                ) - 0.5)
                                        )

                        );

    }

    //endregion UTILITY HANDLERS

}
