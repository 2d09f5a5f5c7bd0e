/*
 * A callback that takes two arguments and returns nothing.
 */
package com.misarel.mx.java.elements.primitive;

public interface Action2<T1, T2>
{
	public void invoke(T1 arg1, T2 arg2);
}
