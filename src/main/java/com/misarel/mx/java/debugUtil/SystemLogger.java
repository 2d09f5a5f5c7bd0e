/*
 * A console back end for Logger: it formats one line per message and picks the output stream by
 * severity.
 */
package com.misarel.mx.java.debugUtil;

import com.misarel.mx.java.Logger;
import com.misarel.mx.java.apm.LogLevel;

/**
 * Logger that writes to the standard streams: warnings and errors to System.err, the rest to
 * System.out.
 */
public class SystemLogger extends Logger
{
    @Override
    protected void __log(Object callerTag, Object message, LogLevel mode)
    {
        // For example, mode WARN, tag "Net" and message "timeout" give "[WARN] Net: timeout" on
        // System.err.
        final String line = "[" + mode + "] " + callerTag + ": " + message;
        if (mode == LogLevel.WARN || mode == LogLevel.ERROR || mode == LogLevel.FATAL)
            System.err.println(line);
        else
            System.out.println(line);
    }
}
