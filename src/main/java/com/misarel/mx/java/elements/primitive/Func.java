/*
 * A callback that takes no arguments and returns a result.
 */
package com.misarel.mx.java.elements.primitive;

public interface Func<TResult>
{
	public TResult invoke();
}
