/*
 * Static helpers that time a delegate with System.nanoTime. They report the elapsed time in a
 * chosen unit, as a TimeSpan, through a callback, or as an info log line through Logger.DIRECT.
 * Func overloads pass the duration to a handler so they can still return the delegate's result.
 * The doLoggedMeasurement overloads funnel into one another: a Class becomes a display-name tag,
 * and a label becomes a formatter that produces text such as "load: 12.3 [ms]".
 */
package com.misarel.mx.java.debugUtil;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.time.TimeSpan;

@SuppressWarnings("unused")
public final class ExecutionTimer
{
    private ExecutionTimer()
    {
    }

    public static double measureIn( final TimeUnit timeUnit, final Action delegate )
    {
        // The raw nanosecond count is converted into timeUnit; for example, 1,500,000 ns in
        // MILLISECONDS corresponds to 1.5.
        return TimeUnit.convertFromTo( TimeUnit.NANOSECONDS, timeUnit, __measureInNanos( delegate ) );
    }

    public static TimeSpan measureFor( final Action delegate )
    {
        return TimeSpan.fromUnit( TimeUnit.NANOSECONDS, __measureInNanos( delegate ) );
    }

    public static void measureIn( final TimeUnit timeUnit, final Action delegate, final Action1<Double> durationHandler )
    {
        final long timeBeforeInNanos = System.nanoTime();
        // If the delegate throws, the exception propagates and the duration handler is never
        // called.
        delegate.invoke();
        final long timeAfterInNanos = System.nanoTime();

        // Only the difference of two nanoTime readings is meaningful; the individual readings are
        // not wall-clock times.
        durationHandler.invoke( TimeUnit.convertFromTo( TimeUnit.NANOSECONDS, timeUnit, ( timeAfterInNanos - timeBeforeInNanos ) ) );
    }

    public static <T> T measureIn( final TimeUnit timeUnit, final Func<T> delegate, final Action1<Double> durationHandler )
    {
        final long timeBeforeInNanos = System.nanoTime();
        final T func = delegate.invoke();
        final long timeAfterInNanos = System.nanoTime();

        durationHandler.invoke( TimeUnit.convertFromTo( TimeUnit.NANOSECONDS, timeUnit, ( timeAfterInNanos - timeBeforeInNanos ) ) );

        return func;
    }

    /**
     * Same timing pattern as measureIn, but the handler gets a TimeSpan instead of a double in a
     * fixed unit.
     */
    public static <T> T measureFor( final Func<T> delegate, final Action1<TimeSpan> durationHandler )
    {
        final long timeBeforeInNanos = System.nanoTime();
        final T func = delegate.invoke();
        final long timeAfterInNanos = System.nanoTime();

        durationHandler.invoke( TimeSpan.fromUnit( TimeUnit.NANOSECONDS, ( timeAfterInNanos - timeBeforeInNanos ) ) );
        return func;
    }

    public static void doLoggedMeasurement( final Object readingTag, final ReadingFormatter readingFormatter, final Action delegate )
    {
        // Always measured in milliseconds, so a formatter receives 12.34 for a 12.34 ms run.
        Logger.DIRECT.i( readingTag, readingFormatter.formatReading( measureIn( TimeUnit.MILLISECONDS, delegate ) ) );
    }

    public static void doLoggedMeasurement( final Object readingTag, final Object readingLabel, final Action delegate )
    {
        // %.1f rounds to one decimal, so label "load" with 12.34 ms gives "load: 12.3 [ms]".
        doLoggedMeasurement(
            readingTag,
            preciseMeasurement -> String.format(
                "%s: %.1f [ms]",
                readingLabel,
                preciseMeasurement ),
            delegate );
    }

    public static void doLoggedMeasurement( final Class associatedClass, final ReadingFormatter readingFormatter, final Action delegate )
    {
        doLoggedMeasurement( ClassOps.composeDisplayNameFor( associatedClass ), readingFormatter, delegate );
    }

    public static void doLoggedMeasurement( final Class associatedClass, final Object readingLabel, final Action delegate )
    {
        doLoggedMeasurement( ClassOps.composeDisplayNameFor( associatedClass ), readingLabel, delegate );
    }

    /**
     * Cannot reuse the ReadingFormatter path because it must return the delegate's result, so it
     * formats the same text inline from the TimeSpan in milliseconds.
     */
    public static <T> T doLoggedMeasurement( final Object readingTag, final Object readingLabel, final Func<T> delegate )
    {
        return measureFor(
            delegate,
            durationSpan -> Logger.DIRECT.i(
                readingTag,
                String.format(
                    "%s: %.1f [ms]",
                    readingLabel,
                    durationSpan.toDouble( TimeUnit.MILLISECONDS ) ) ) );
    }

    public static <T> T doLoggedMeasurement( final Class associatedClass, final Object readingLabel, final Func<T> delegate )
    {
        return doLoggedMeasurement( ClassOps.composeDisplayNameFor( associatedClass ), readingLabel, delegate );
    }

    /**
     * Turns a millisecond reading into the text of the logged message.
     */
    public interface ReadingFormatter
    {
        String formatReading( final double reading );
    }

    /**
     * Returns raw elapsed nanoseconds and leaves unit conversion to the caller.
     */
    private static long __measureInNanos( final Action delegate )
    {
        final long timeBeforeInNanos = System.nanoTime();
        delegate.invoke();
        return ( System.nanoTime() - timeBeforeInNanos );
    }
}
