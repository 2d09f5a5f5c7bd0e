/*
 * Random selection helpers over arrays, lists, iterables, readable lists and argument lists, plus
 * a ranged integer draw. The overloads without a Random argument use DEFAULT_INSTANCE, which is
 * the same time-seeded object as TIME_BASED, so they all draw from one shared sequence.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.interfaces.IReadableList;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

public final class RandomOps
{
    /**
     * Seeded once from the current time when the class loads, so sequences differ between runs and
     * cannot be replayed.
     */
    public static final Random TIME_BASED = new Random(Calendar.getInstance().getTimeInMillis()); //Equivalent to 'System.currentTimeMillis()'.
    
    public static final Random DEFAULT_INSTANCE = TIME_BASED; //Same instance as 'TIME_BASED'.
    
    private RandomOps()
    {
    }
    
    //[REGION] Elements:
    
    //[REGION] Regular automatic-values:
    
    public static <T> T selectSingleWith(final Random random, final T[] values)
    {
        // nextInt throws IllegalArgumentException for a bound of zero, so an empty array is
        // rejected; each index from 0 to length - 1 is equally likely.
        final int indexNumber = random.nextInt(values.length);
        
        return values[indexNumber];
    }
    
    public static <T> T selectSingleWith(final Random random, final List<T> values)
    {
        final int indexNumber = random.nextInt(values.size());
        
        return values.get(indexNumber);
    }
    
    public static <T> T selectSingleWith(final Random random, final Iterable<T> values)
    {
        // Converts the iterable with IterableOps.toArrayList and picks from that list.
        return selectSingleWith(random, IterableOps.toArrayList(values));
    }
    
    public static <T> T selectSingleWith(final Random random, final IReadableList<T> values)
    {
        final int indexNumber = random.nextInt(values.size());
        
        return values.get(indexNumber);
    }
    
    public static <T> T selectSingle(final T[] values)
    {
        return selectSingleWith(DEFAULT_INSTANCE, values);
    }
    
    public static <T> T selectSingle(final List<T> values)
    {
        return selectSingleWith(DEFAULT_INSTANCE, values);
    }
    
    public static <T> T selectSingle(final Iterable<T> values)
    {
        return selectSingleWith(DEFAULT_INSTANCE, values);
    }
    
    public static <T> T selectSingle(final IReadableList<T> values)
    {
        return selectSingleWith(DEFAULT_INSTANCE, values);
    }
    
    public static <T> T selectSingleWith(final Random random, final T first, final T second, final T... additional)
    {
        // Draws among 2 + additional.length slots; e.g. with two extra values, index 3 picks
        // additional[1].
        final int index = random.nextInt(2 + additional.length);
        
        switch (index)
        {
            case 0:
                return first;
                
            case 1:
                return second;
                
            default:
                //Indexes past 'first' and 'second' map onto 'additional'.
                return additional[index - 2];
        }
    }
    
    /**
     * Returns a value from the smaller limit inclusive to the larger exclusive, in whichever order
     * the limits come; e.g. limits 10 and 3 give min 3, max 10 and a result from 3 to 9. Equal
     * limits throw.
     */
    @PendingTests
    public static int nextIntFromRangeExcl(final Random subject, final int limitA, final int limitB)
    {
        if (limitA == limitB)
        {
            throw new IllegalArgumentException("limitA == limitB");
        }
        
        final int min = Math.min(limitA, limitB);
        final int max = Math.max(limitA, limitB);
        
        return min + (Math.abs(subject.nextInt()) % (max - min));
    }
    
    //[ENDREGION]
    
    //[ENDREGION]
}
