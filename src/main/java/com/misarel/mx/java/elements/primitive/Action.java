/*
 * Parameterless callback type with two adapters: toRunnable wraps it for Runnable-based APIs, and
 * newPreargumented binds one or two fixed arguments to a wider delegate.
 */
package com.misarel.mx.java.elements.primitive;

public interface Action 
{
	public void invoke(); 
	public default Runnable toRunnable() { return () -> invoke(); }
	
	/** Empty Action instance which does nothing. */
	public static final Action DO_NOTHING = () -> { };
	
	public static <T> Action newPreargumented(T arg, Action1<T> delegate)
	{
		return () -> delegate.invoke(arg);
	}
	public static <T1, T2> Action newPreargumented(
		T1 arg1, T2 arg2, Action2<T1, T2> delegate)
	{
		return () -> delegate.invoke(arg1, arg2);
	}
}
