/*
 * The choice an event source makes when handling an event would trigger the same event again.
 */
package com.misarel.mx.java.eventUtil;

/**
 * What an event source does when it would fire its event again from inside a handler of it.
 */
public enum EventRecursionPolicy
{
    /** Fire anyway, and let the event refuse the recursive call. */
    THROW_EXCEPTION,
    /** Skip the recursive notification. */
    INGORE_INVOKE;

    /**
     * THROW_EXCEPTION is the default, so recursion fails loudly unless a source chooses
     * INGORE_INVOKE.
     */
    public static final EventRecursionPolicy DEFAULT = THROW_EXCEPTION;
}
