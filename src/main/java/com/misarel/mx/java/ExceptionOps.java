/*
 * Works on Throwable cause chains: renders a stack trace as text, finds the root cause, and
 * collects the chain into an array. getCauseChain walks from the given throwable towards its root
 * with getCause. It reverses the list when FIRST_TO_LAST is requested, so the root cause comes
 * first.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.exceptions.UnexpectedDeclarationException;

import java.util.ArrayList;
import java.util.Collections;

public final class ExceptionOps {
    private ExceptionOps() {
    }

    /**
     * The result starts with arg.toString(), followed by one stack frame per line, with no
     * indentation added.
     */
    public static String stackTraceToString(Throwable arg) {
        final StackTraceElement[] stackTrace = arg.getStackTrace();
        String stackTraceStr = arg.toString();
        for (int i = 0; i < stackTrace.length; ++i) {
            stackTraceStr += "\n" + stackTrace[i];
        }
        return stackTraceStr;
    }

    /**
     * Returns the deepest throwable reached; if getCause throws, the walk stops at the last
     * throwable reached.
     */
    public static Throwable getRootCause(Throwable candidate) {
        try {
            while (candidate.getCause() != null) {
                candidate = candidate.getCause();
            }
        } catch (Exception e) {
            // No action taken. Return input arg.
        }
        return candidate;
    }

    /**
     * Example: A caused by B caused by C. Incl with LAST_TO_FIRST gives [A, B, C], and with
     * FIRST_TO_LAST gives [C, B, A]. Excl with LAST_TO_FIRST gives [B, C].
     */
    public static Throwable[] getCauseChainIncl(
            final Throwable arg,
            final SequenceOrder order) {
        return getCauseChain(arg, order, true);
    }

    public static Throwable[] getCauseChainExcl(
            final Throwable arg,
            final SequenceOrder order) {
        return getCauseChain(arg, order, false);
    }

    private static Throwable[] getCauseChain(
            final Throwable arg,
            final SequenceOrder order,
            final boolean includeArg) {
        // Checked before the walk, so a null order fails without reading the chain.
        if (order == null)
            throw new NullArgumentException("order");

        // Collected from the given exception towards its root cause (last to first).
        final ArrayList<Throwable> chainStackOrQueue = new ArrayList<>();

        Throwable currentException = arg;
        // With includeArg false and no cause, the list stays empty and an empty array is returned.
        if (includeArg)
            chainStackOrQueue.add(currentException);
        while (currentException.getCause() != null) {
            currentException = currentException.getCause();
            chainStackOrQueue.add(currentException);
        }

        switch (order) {
            case LAST_TO_FIRST:
                break;
            case FIRST_TO_LAST:
                Collections.reverse(chainStackOrQueue);
                break;
            default:
                throw new UnexpectedDeclarationException(order.name());
        }

        return chainStackOrQueue.toArray(new Throwable[0]);
    }
}
