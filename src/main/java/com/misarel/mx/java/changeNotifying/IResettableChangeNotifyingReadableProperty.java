/*
 * A change-notifying property that can return to its starting value.
 */
package com.misarel.mx.java.changeNotifying;

public interface IResettableChangeNotifyingReadableProperty<T> extends IChangeNotifyingReadableProperty<T>
{
    void resetToInitialValue();
}
