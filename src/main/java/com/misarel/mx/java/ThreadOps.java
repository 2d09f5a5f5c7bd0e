/*
 * Renders the caller's current call stack as text.
 */
package com.misarel.mx.java;

public final class ThreadOps
{
    private ThreadOps() {}

    /** The current thread's stack, one frame a line, without this method's own frames. */
    public static String currentStackTraceToMultiLineString()
    {
        final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        final StringBuilder sb = new StringBuilder();
        // [0] is Thread.getStackTrace, [1] this method.
        for (int i = 2; i < trace.length; i++)
            sb.append(trace[i]).append('\n');
        return sb.toString();
    }
}
