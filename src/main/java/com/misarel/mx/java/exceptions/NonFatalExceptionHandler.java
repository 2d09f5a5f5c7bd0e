/*
 * Process-wide hook for exceptions that are caught but not rethrown: onCaught forwards each one to
 * the current handler. The handler starts as DEFAULT, which logs the stack trace, and set replaces
 * it but rejects null.
 */
package com.misarel.mx.java.exceptions;

import com.misarel.mx.java.Logger;
import com.misarel.mx.java.elements.primitive.Action1;

public final class NonFatalExceptionHandler {

    public static final Action1<Throwable> DEFAULT = new Action1<Throwable>()  {
        @Override
        public void invoke(Throwable e) {
            Logger.DIRECT.eStackTrace(NonFatalExceptionHandler.class, e);
        }
    };

    private static Action1<Throwable> current = DEFAULT;

    private NonFatalExceptionHandler() {}

    public static void set(Action1<Throwable> handler) {
        if(handler == null) throw new NullArgumentException();
        current = handler;
    }

    public static void onCaught(Throwable e) {
        current.invoke(e);
    }
}
