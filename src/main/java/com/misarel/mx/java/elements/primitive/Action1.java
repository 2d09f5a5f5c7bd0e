/*
 * One-argument callback whose newPreargumented fixes the first argument of a two-argument delegate
 * and leaves the second open.
 */
package com.misarel.mx.java.elements.primitive;

public interface Action1<T>
{
    public void invoke(T arg);
    
    public static <T1, T2> Action1<T2> newPreargumented(
        T1 arg1, Action2<T1, T2> delegate)
    {
        return (T2 o1) -> delegate.invoke(arg1, o1);
    }
}
