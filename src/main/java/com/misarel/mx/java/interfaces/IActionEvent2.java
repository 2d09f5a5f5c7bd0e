/*
 * Names the scopeable event type whose callbacks take two arguments.
 */
package com.misarel.mx.java.interfaces;

import com.misarel.mx.java.elements.primitive.Action2;

public interface IActionEvent2<T1, T2> extends IScopeableEvent<Action2<T1, T2>>
{
}
