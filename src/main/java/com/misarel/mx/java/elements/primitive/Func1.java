/*
 * A callback that maps one argument to a result.
 */
package com.misarel.mx.java.elements.primitive;

public interface Func1<T, TResult>
{
	public TResult invoke(T arg);
}
