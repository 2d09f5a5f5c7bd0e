package com.misarel.mx.java.interfaces;

import com.misarel.mx.java.markerAnnotations.Nullable;

/**
 * Represents an action trigger that may trigger at some point in the future
 */
public interface IDelayedInvocation
{
    /**
     * Determines if the specified nullable IDelayedInvocation is both not-null and currently Pending
     * @param invocation    An IDelayedInvocation that may or may not be null
     * @return              true if the specified IDelayedInvocation is not null and pending; otherwise false
     */
    static boolean isNullablePending(@Nullable IDelayedInvocation invocation)
    {
        // A null invocation counts as not pending.
        if (invocation != null)
            return invocation.isPending();
        return false;
    }

    /**
     * Cancel the specified nullable IDelayedInvocation if it is not-null
     * @param invocation    An IDelayedInvocation that may or may not be null
     */
    static void cancelNullable(@Nullable IDelayedInvocation invocation)
    {
        // A null invocation is a no-op, so callers can cancel an optional field without checking
        // it first.
        if (invocation != null)
            invocation.cancel();
    }

    /**
     * Cancels the current Delayed Invocation
     */
    void cancel();

    /**
     * Determines whether or not this Delayed Invocation is still pending
     * @return  true if this Delayed Invocation is pending; otherwise false
     */
    boolean isPending();
}
