/*
 * Observes invocations across all events and receives the event, its display name, its callback
 * count and the arguments.
 */
package com.misarel.mx.java.eventUtil;

import com.misarel.mx.java.interfaces.IReadableDisplayName;

/**
 * Told when any event starts and ends an invocation.
 */
public interface GlobalInvocationListener
{
    void onInvocationStarting(AbstractEvent event, IReadableDisplayName displayName, int callbackCount, Object... arguments);
    void onInvocationEnded(AbstractEvent event);
}
