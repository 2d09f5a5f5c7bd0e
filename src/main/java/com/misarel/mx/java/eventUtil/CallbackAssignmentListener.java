/*
 * Hooks around adding and removing the callbacks of an event.
 */
package com.misarel.mx.java.eventUtil;

import java.util.ArrayList;

/**
 * Watches the callbacks of an event being added and removed; an onBefore... returning false
 * cancels the change. Each hook is a no-op (allowing the change) unless overridden.
 */
public abstract class CallbackAssignmentListener<TCallback>
{
    /**
     * Overriding a before-hook to return false vetoes that single change; the after-hooks only
     * observe.
     */
    protected boolean onBeforeAddedSingle(TCallback callback) { return true; }
    protected void onAfterAddedSingle(TCallback callback) { }
    protected boolean onBeforeRemovedSingle(TCallback callback) { return true; }
    protected void onAfterRemovedSingle(TCallback callback) { }
    /**
     * The bulk pair covers removing many callbacks at once and receives them together as one
     * ArrayList.
     */
    protected boolean onBeforeRemovedAll(ArrayList<TCallback> callbacks) { return true; }
    protected void onAfterRemovedAll(ArrayList<TCallback> callbacks) { }
}
