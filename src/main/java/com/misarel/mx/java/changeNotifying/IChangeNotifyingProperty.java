/*
 * A settable property whose changes are announced to callbacks.
 */
package com.misarel.mx.java.changeNotifying;

import com.misarel.mx.java.IProperty;

public interface IChangeNotifyingProperty<T> extends IChangeNotifyingReadableProperty<T>, IProperty<T>
{
}
