/*
 * Exposes a config value as its raw remote value and its final value, with change events for both.
 */
package com.misarel.sdk.core.unsorted;

import com.misarel.mx.java.interfaces.IActionEvent1;

public interface IFirebaseRemoteConfigProperty<T> {
    T __getRemoteValue();
    T getFinalValue();
    IActionEvent1<T> __getOnRemoteValueChangedEvent();
    IActionEvent1<T> getOnFinalValueChangedEvent();
}
