/*
 * A keyed event whose callbacks each take one argument of type T.
 */
package com.misarel.mx.java.eventUtil.keyed;

import com.misarel.mx.java.elements.primitive.Action1;

public interface IKeyedActionEvent1<TKey, T> extends IKeyedEvent<TKey, Action1<T>>
{
}
