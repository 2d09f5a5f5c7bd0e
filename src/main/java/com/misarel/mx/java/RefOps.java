/*
 * Null-handling helpers: tests for any or all arguments being null, null assertions whose
 * exception comes from a NullRefExceptionMode, and null-conditional chains that apply conversion
 * functions one after another. A chain stops at the first null and returns its fallback, so each
 * function is only ever invoked with a non-null input and needs no null check of its own.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.exceptions.NullRefExceptionMode;
import com.misarel.mx.java.markerAnnotations.Nullable;

import java.util.Objects;

final public class RefOps
{
    private RefOps()
    {
    }
    
    //[REGION] Elements:
    
    //[REGION] Methods:
    
    public static boolean isAnyNull(final Object firstFlag, final Object... flags)
    {
        // The first argument is separate so at least one value must be given; the scan returns at
        // the first null.
        if (firstFlag == null) return true;
        
        for (final Object flag : flags)
        {
            if (flag == null) return true;
        }
        
        return false;
    }
    
    public static boolean areAllNull(final Object firstFlag, final Object... flags)
    {
        // Returns false at the first non-null value; true only when every value is null.
        if (firstFlag != null) return false;
        
        for (final Object flag : flags)
        {
            if (flag != null) return false;
        }
        
        return true;
    }
    
    public static void _assertNotNull(final Object subjectRef, final String identifier, final NullRefExceptionMode exceptionMode)
    {
        if (subjectRef == null)
        {
            // The mode builds the exception from the identifier, so callers choose its type.
            throw exceptionMode.instantiateNew(identifier);
        }
    }
    
    public static void _assertNotNull(final Object subjectRef, final String identifier)
    {
        // Uses NullRefExceptionMode.DEFAULT.
        _assertNotNull(subjectRef, identifier, NullRefExceptionMode.DEFAULT);
    }
    
    //[ENDREGION]
    
    //[REGION] Null-conditional operations:
    
    @Nullable
    public static <T, U> U convertNullable(@Nullable final T input, final Func1<T, U> conversionFunc)
    {
        // A null function fails here with NullPointerException even when input is null, whereas
        // ifNotNull throws NullArgumentException.
        Objects.requireNonNull(conversionFunc, "conversionFunc");
        
        return (input != null) ? conversionFunc.invoke(input) : null;
    }
    
    public static <T> void ifNotNull(@Nullable final T input, final Action1<T> handlerIfTrue)
    {
        if (handlerIfTrue == null) throw new NullArgumentException("handlerIfTrue");
        
        if (input != null)
        {
            handlerIfTrue.invoke(input);
        }
    }
    
    /**
     * Example: with a person, an address getter and a city getter, a null person or null address
     * yields t3Fallback; otherwise the city is returned as is, even if null, because the fallback
     * only replaces nulls at earlier stages.
     */
    @Nullable
    public static <T1, T2, T3> T3 nullConditional(
            @Nullable final T1 t1Ref,
            final Func1<T1, T2> t2Func,
            final Func1<T2, T3> t3Func,
            final T3 t3Fallback)
    {
        //(1st stage)
        if (t1Ref == null)
        {
            return t3Fallback;
        }
        
        final T2 t2Value = t2Func.invoke(t1Ref);
        
        //(2nd stage)
        if (t2Value == null)
        {
            return t3Fallback;
        }
        
        final T3 t3Value = t3Func.invoke(t2Value);
        
        //(3rd stage)
        return t3Value;
    }
    
    /**
     * Uses null as the fallback, so a null at any stage yields null.
     */
    @Nullable
    public static <T1, T2, T3> T3 nullConditional(
            @Nullable final T1 t1Ref,
            final Func1<T1, T2> t2Func,
            final Func1<T2, T3> t3Func)
    {
        //The cast selects the fallback overload rather than the 4-stage one.
        return nullConditional(t1Ref, t2Func, t3Func, (T3) null);
    }
    
    /**
     * Same chain with one more stage: a null first, second or third value returns t4Fallback, and
     * the last function's result is returned unchanged.
     */
    @Nullable
    public static <T1, T2, T3, T4> T4 nullConditional(
            @Nullable final T1 t1Ref,
            final Func1<T1, T2> t2Func,
            final Func1<T2, T3> t3Func,
            final Func1<T3, T4> t4Func,
            final T4 t4Fallback)
    {
        //(1st stage)
        if (t1Ref == null)
        {
            return t4Fallback;
        }
        
        final T2 t2Value = t2Func.invoke(t1Ref);
        
        //(2nd stage)
        if (t2Value == null)
        {
            return t4Fallback;
        }
        
        final T3 t3Value = t3Func.invoke(t2Value);
        
        //(3rd stage)
        if (t3Value == null)
        {
            return t4Fallback;
        }
        
        final T4 t4Value = t4Func.invoke(t3Value);
        
        //(4th stage)
        return t4Value;
    }
    
    @Nullable
    public static <T1, T2, T3, T4> T4 nullConditional(
            @Nullable final T1 t1Ref,
            final Func1<T1, T2> t2Func,
            final Func1<T2, T3> t3Func,
            final Func1<T3, T4> t4Func)
    {
        // With null as fallback, a null at any stage and a null final result both come back as
        // null.
        return nullConditional(t1Ref, t2Func, t3Func, t4Func, null);
    }
    
    public static <T> T yieldIfNotNull(
            @Nullable final T nullableArg,
            final T fallbackOutput)
    {
        // Example: (null, "x") gives "x", and ("a", "x") gives "a".
        return (nullableArg == null) ? fallbackOutput : nullableArg;
    }
    
    //[ENDREGION]
    
    //[ENDREGION]
}
