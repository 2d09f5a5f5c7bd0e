/*
 * Base logger where subclasses implement five level methods that take an Object tag. The final
 * helpers route stack traces, LogLevel values and Class-typed tags onto those five methods.
 * Overloads that take a Class turn the class into a tag string and then call the Object-tag form.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.apm.LogLevel;
import com.misarel.mx.java.exceptions.NotImplementedException;

public abstract class AnonymousLogger {

    public abstract void i(Object tag, Object msg);

    public abstract void v(Object tag, Object msg);

    public abstract void d(Object tag, Object msg);

    public abstract void w(Object tag, Object msg);

    public abstract void e(Object tag, Object msg);

    /**
     * Sends the full stack-trace text of ex as the message at warn level.
     */
    public final void wStackTrace(Object tag, Throwable ex) {
        w(tag, ExceptionOps.stackTraceToString(ex));
    }

    public final void eStackTrace(Object tag, Throwable ex) {
        e(tag, ExceptionOps.stackTraceToString(ex));
    }


    /**
     * TRACE maps to v, DEBUG to d, INFO to i, WARN to w and ERROR to e; any other LogLevel
     * constant throws NotImplementedException.
     */
    public final void __withMode(LogLevel mode, Object tag, Object msg) {
        switch (mode) {
            case TRACE:
                v(tag, msg);
                break;
            case DEBUG:
                d(tag, msg);
                break;
            case INFO:
                i(tag, msg);
                break;
            case WARN:
                w(tag, msg);
                break;
            case ERROR:
                e(tag, msg);
                break;
            default:
                throw new NotImplementedException(mode);
        }
    }


    /**
     * Overloads are chosen by static type, so only an argument typed as Class reaches these
     * overloads; a class passed as an Object goes straight to the abstract method.
     */
    public final void i(Class contextType, Object msg) {
        i(composeDisplayNameFor(contextType), msg);
    }

    public final void v(Class contextType, Object msg) {
        v(composeDisplayNameFor(contextType), msg);
    }

    public final void d(Class contextType, Object msg) {
        d(composeDisplayNameFor(contextType), msg);
    }

    public final void w(Class contextType, Object msg) {
        w(composeDisplayNameFor(contextType), msg);
    }

    public final void e(Class contextType, Object msg) {
        e(composeDisplayNameFor(contextType), msg);
    }

    public final void wStackTrace(Class contextType, Throwable ex) {wStackTrace(composeDisplayNameFor(contextType), ex);}

    public final void eStackTrace(Class contextType, Throwable ex) {eStackTrace(composeDisplayNameFor(contextType), ex);}


    /**
     * Produces "::DIRECT::" followed by ClassOps' display name for the class.
     */
    private static String composeDisplayNameFor(Class contextType) {
        return ""
                + ":"
                + ":DIRECT"
                + ":"
                + ":"
                + ClassOps.composeDisplayNameFor(contextType);
    }
}
