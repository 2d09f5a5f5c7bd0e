/*
 * Compares Joda local dates; equal dates in the same chronology count as the same day.
 */
package com.misarel.mx.java.time;

import org.joda.time.LocalDate;

public final class LocalDateOps
{
    private LocalDateOps() {}

    public static boolean areOnSameDay(LocalDate a, LocalDate b)
    {
        return a.equals(b);
    }
}
