/*
 * Finds the thread behind Android's main looper, tells whether the caller runs on it, and asserts
 * so by throwing AssertionFailureException when it does not.
 */
package com.misarel.mx.android;

import android.os.Looper;

import com.misarel.mx.java.exceptions.AssertionFailureException;

public final class AndroidThreadOps {

    private AndroidThreadOps() {
    }

    public static Thread getMain() {
        return Looper.getMainLooper().getThread();
    }

    public static boolean isOnMain() {
        // Identity comparison suffices because the main looper always returns the same Thread
        // object.
        return getMain() == Thread.currentThread();
    }

    public static void _assertIsOnMain() {
        if (!isOnMain()) {
            throw new AssertionFailureException("!isOnMain()");
        }
    }
}
