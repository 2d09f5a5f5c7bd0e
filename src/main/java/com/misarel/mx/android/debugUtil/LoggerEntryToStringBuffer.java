/*
 * Keeps a rolling in-memory list of formatted log entries. The constructor registers a Logger
 * listener. Each callback formats the entry, appends it, then drops the oldest entries until no
 * more than maxBufferCapacity remain. getBufferContents returns the live list. dispose unregisters
 * the listener and releases the list, after which getBufferContents throws.
 */
package com.misarel.mx.android.debugUtil;

import com.misarel.mx.java.CalendarOps;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.InvalidPostDisposalOperationException;
import com.misarel.mx.java.interfaces.IDisposable;
import com.misarel.mx.java.markerAnnotations.Experimental;

import java.util.Calendar;
import java.util.LinkedList;

@Experimental
public class LoggerEntryToStringBuffer implements IDisposable {
    /**
     * Oldest entry is at the head and the newest at the tail; the field becomes null after
     * dispose.
     */
    private LinkedList<String> buffer;
    private final int maxBufferCapacity;
    private boolean isDisposed;
    /**
     * Kept so that dispose can pass the same listener instance to removeListener.
     */
    private Logger.IListener asListener;

    public LoggerEntryToStringBuffer(int maxBufferCapacity) {
        {
            // Zero is accepted: each entry is then appended and removed right away, so the buffer
            // stays empty.
            if (maxBufferCapacity < 0) {
                throw new ArgumentOutOfBoundsException("maxBufferCapacity");
            }

            this.maxBufferCapacity = maxBufferCapacity;
            this.buffer = new LinkedList<String>();
            Logger.addListener(this.asListener = new Logger.IListener() {
                @Override public void onCallback(LogLevel mode, Object header, Object message) {
                    LoggerEntryToStringBuffer.this.onLoggerCallback(mode, header, message);
                }
            });
        }
    }

    public final Iterable<String> getBufferContents() {
        if (this.isDisposed) {
            throw new InvalidPostDisposalOperationException();
        }

        // Returns the list itself, not a copy, so later log callbacks change what a caller holding
        // it sees.
        return this.buffer;
    }

    @Override
    public final void dispose() {
        // Repeated dispose calls do nothing.
        if (this.isDisposed) {
                return;
            }

        this.isDisposed = true;
        Logger.removeListener(this.asListener);
        this.asListener = null;
        this.buffer = null;
    }

    /**
     * Protected so a subclass can change the format. The timestamp is taken when the callback
     * runs. The result is three lines: the level and time, the header text, then the message text.
     */
    protected String entryToString(LogLevel mode, Object header, Object message) {
        return "[" + mode.name() + " @ " + CalendarOps.toStringHhMmSsWithDayOfWeek(Calendar.getInstance()) + "]\n" +
                ObjectOps.tryToString(header) + "\n" +
                ObjectOps.tryToString(message);
    }

    private void onLoggerCallback(LogLevel mode, Object header, Object message) {
        this.buffer.addLast(entryToString(mode, header, message));

        // Runs as a loop rather than a single removal. Example: with capacity 2, adding a third
        // entry makes the size 3, and removing the head brings it back to 2.
        while (this.buffer.size() > this.maxBufferCapacity) {
            this.buffer.removeFirst();
        }
    }
}
