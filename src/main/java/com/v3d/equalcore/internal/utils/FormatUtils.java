/*
 * Formats numbers as short strings and computes throughput from byte counts and milliseconds. Both
 * formatters share one configuration and return null for null input. The two bitrate methods share
 * one formula but differ on invalid input.
 */
package com.v3d.equalcore.internal.utils;

import androidx.annotation.Nullable;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class FormatUtils {

    @Nullable
    public static String formatDouble(@Nullable Double aValue){
        if (aValue != null) {
            // A new formatter on each call: at most three fraction digits, no grouping, no
            // trailing separator, so 2.0 prints without a fraction part.
            DecimalFormat formater = (DecimalFormat) NumberFormat.getInstance(new Locale("en_US"));
            formater.setMaximumFractionDigits(3);
            formater.setDecimalSeparatorAlwaysShown(false);
            formater.setGroupingUsed(false);
            return formater.format(aValue);
        }
        return null;
    }

    @Nullable
    public static String formatFloat(@Nullable Float aValue){
        if (aValue != null) {
            DecimalFormat formater = (DecimalFormat) NumberFormat.getInstance(new Locale("en_US"));
            formater.setMaximumFractionDigits(3);
            formater.setDecimalSeparatorAlwaysShown(false);
            formater.setGroupingUsed(false);
            return formater.format(aValue);
        }
        return null;
    }

    /**
     * Kilobits per second: 125000 bytes in 1000 ms gives 125 / 1 * 8 = 1000. Zero, negative or
     * null input gives null.
     */
    @Nullable
    public static Float computeBitrateFloat(@Nullable Long aBytes, @Nullable Long aTime){
        Float bitrate = null;
        if (aBytes != null && aTime !=null && aBytes > 0 && aTime > 0) {
            bitrate = ((float)aBytes/1000f)/((float)aTime/1000f)*8f;
        }
        return bitrate;
    }

    /**
     * Same formula in double precision, but invalid input gives 0 instead of null.
     */
    public static double computeBitrateDouble(Long aBytes, Long aTime){
        double bitrate = 0;

        if (aBytes != null && aTime != null && aTime  > 0 && aBytes > 0) {
            double second = aTime.doubleValue() / 1000;
            double kilo = (aBytes.doubleValue() / 1000)/second;
            bitrate = kilo * 8.0;
        }

        return bitrate;
    }
}
