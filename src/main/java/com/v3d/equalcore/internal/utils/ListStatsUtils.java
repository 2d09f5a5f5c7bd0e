/*
 * Small statistics over lists: first and last element, the largest and smallest Long, and an
 * average that skips -1 entries. Empty lists give null, or -1 for the average.
 */
package com.v3d.equalcore.internal.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class ListStatsUtils {

    @Nullable
    public static <T> T first(@NonNull List<T> aList){
        if (aList.size() > 0)
            return aList.get(0);
        return null;
    }

    @Nullable
    public static <T> T last(@NonNull List<T> aList){
        int size = aList.size();
        if (size > 0)
            return aList.get(size-1);
        return null;
    }

    /**
     * Single pass keeping the largest value seen; null only for an empty list.
     */
    @Nullable
    public static Long max(@NonNull List<Long> aList){
        int size = aList.size();
        if (size > 0){
            Long max = null;
            for (Long aLong : aList) {
                if (max == null || aLong > max)
                    max = aLong;
            }
            return max;
        }

        return null;
    }

    @Nullable
    public static Long min(@NonNull List<Long> aList){
        int size = aList.size();
        if (size > 0){
            Long min = null;
            for (Long aLong : aList) {
                if (min == null || aLong < min)
                    min = aLong;
            }
            return min;
        }

        return null;
    }

    /**
     * Entries equal to -1 are skipped: [10, -1, 20] gives 30 / 2 = 15.0. An empty list, or one
     * holding only -1, returns -1.
     */
    public static double average(List<Long> aList){
        Long sum = 0L;
        if (!aList.isEmpty()){
            int count = 0;
            for (Long time : aList) {
                if (time != -1) {
                    count++;
                    sum += time;
                }
            }
            if (count > 0)
                return sum.doubleValue()/count;
        }
        return -1;
    }
}
