/*
 * Extends events with callbacks whose lifetime ends with a given scope.
 */
package com.misarel.mx.java.interfaces;

public interface IScopeableEvent<TCallback> extends IEvent<TCallback>
{
    /** The callback is removed again when the scope is destroyed. */
    void addScopedCallback(IScopeHolder scope, TCallback callback);
}
