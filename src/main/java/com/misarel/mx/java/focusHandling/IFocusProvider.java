/*
 * Grants a single focus; its boolean property lets observers see whether anyone holds it.
 */
package com.misarel.mx.java.focusHandling;

import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;

/**
 * Grants the focus to one IFocusable at a time.
 */
public interface IFocusProvider
{
    IChangeNotifyingReadableProperty<Boolean> getIsFocusAssignedProperty();
    void requestFocusTo(IFocusable subject);
}
