/*
 * An observer of one event's invocations; subclasses override only the hooks they need.
 */
package com.misarel.mx.java.eventUtil;

/**
 * Told when one event starts and ends an invocation; both are no-ops unless overridden.
 */
public abstract class InvocationListener
{
    protected void onInvocationStarting(int callbackCount, Object... arguments) {}
    protected void onInvocationEnded() {}
}
