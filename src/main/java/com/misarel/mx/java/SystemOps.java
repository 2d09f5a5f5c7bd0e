/*
 * Static clock helper.
 */
package com.misarel.mx.java;

public final class SystemOps
{
    private SystemOps() {}

    /** A monotonic clock in seconds, for measuring elapsed time. */
    public static double currentTimeInSeconds()
    {
        // Dividing by 1e9 turns 1,500,000,000 ns into 1.5 s; only differences between two readings
        // mean anything.
        return System.nanoTime() / 1e9;
    }
}
