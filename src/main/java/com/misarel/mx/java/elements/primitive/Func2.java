/*
 * A callback that combines two arguments into one result.
 */
package com.misarel.mx.java.elements.primitive;

public interface Func2<T1, T2, TResult>
{
	public TResult invoke(T1 arg1, T2 arg2);
}
