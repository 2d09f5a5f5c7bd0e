/*
 * Common base for top and child spans: it holds the child list and the session that collects every
 * event of one transaction. addSpan, addError and log each create an event whose parent is this
 * span's record id and hand it to the shared session. On a closed span they log an SdkException
 * through the trace instead. success and failure tag the span and close it, and
 * checkAndCloseChildren walks the child tree so that a top span can decide whether it may close.
 */
package com.misarel.sdk.core.events;

import androidx.annotation.NonNull;

import com.misarel.mx.java.apm.ApmChildSpan;
import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.apm.ApmSpanType;
import com.misarel.mx.java.apm.ApmTag;
import com.misarel.mx.java.apm.EventTag;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.sdk.javalib.exceptions.SdkException;
import com.misarel.sdk.javalib.exceptions.StackTraceBuilder;

import java.util.ArrayList;
import java.util.List;

abstract class ApmSpanImpl<EventType extends ApmSpan<EventType>>
  extends ApmEventImpl<ApmSpan<EventType>>
  implements ApmSpan<EventType> {
  
  /**
   * Guarded by its own monitor: addSpan, addError, checkAndCloseChildren and
   * ApmTraceImpl.findLastOpenSpan all synchronize on this list.
   */
  protected final @NonNull List<ApmChildSpanImpl> children = new ArrayList<>();
  /**
   * Shared across one span tree: the top span's constructor creates it and addSpan copies it into
   * each child, so all descendants report into the same session.
   */
  SessionImpl<ApmEventType, ?> session;
  
  
  ApmSpanImpl(
      final ApmTraceImpl trace,
      final ApmEventType eventType,
      final String parentId,
      final String typeName,
      final String name) {
    super(trace, eventType, parentId);
    setTypeName(typeName);
    setName(name);
  }

  protected void addStackTrace() {
    // The creating thread's stack is captured only when the trace's level allows TRACE; otherwise
    // the span gets no stack tag.
    if (trace.traceLogLevel.isLoggable(LogLevel.TRACE)) {
      addTag(ApmTag.stackTrace(StackTraceBuilder.getStackElements(Thread.currentThread().getStackTrace(), 6)));
    }
  }
  
  @Override
  public ApmChildSpan addSpan(final ApmSpanType spanType, final String name) {
    return addSpan(spanType.getTypeName(), name);
  }
  
  @Override
  public ApmChildSpan addSpan(final String name) {
    // Without an explicit type, the child inherits this span's type name.
    return addSpan(getTypeName(), name);
  }
  
  private ApmChildSpan addSpan(final String typeName, final String name) {
    // The closed check and the append happen under the list's lock, so a child cannot be added
    // while checkAndCloseChildren or findLastOpenSpan is iterating the list.
    synchronized (children) {
      if (!isClosed()) {
        final ApmChildSpanImpl event = new ApmChildSpanImpl(trace, getRecordId(), typeName, name);
        event.session = session;
        session.addEvent(event);
        children.add(event);
        return event;
      } else {
        ApmTraceImpl.logApmException(
            getTraceParent(),
            new SdkException("This span is already closed (" + getId() + ")"));
        // A dummy child is returned rather than null, so chained calls on a closed parent keep
        // working without recording anything.
        return new DummyApmChildSpanImpl();
      }
    }
  }
  
  @Override
  public void success(final String result, final EventTag ... tags) {
    addTag(ApmTag.success());
    close(result, tags);
  }
  
  @Override
  public void success(final EventTag ... tags) {
    addTag(ApmTag.success());
    close(tags);
  }
  
  @Override
  public void failure(final String result, final EventTag ... tags) {
    addTag(ApmTag.failure());
    close(result, tags);
  }
  
  @Override
  public void failure(final EventTag ... tags) {
    addTag(ApmTag.failure());
    close(tags);
  }
  
  @Override
  public EventType addError(final Throwable t, final EventTag ... tags) {
    return addError(t, null, tags);
  }
  
  @Override
  public EventType addError(final Throwable t, final String message, final EventTag ... tags) {
    return addError(t, message, true, tags);
  }
  
  @Override
  public EventType addError(final Throwable t, final String message, final boolean caught, final EventTag ... tags) {
    // A null throwable is ignored and the span is returned unchanged. The shorter overloads pass a
    // null message and mark the error as caught.
    if (t != null) {
      synchronized (children) {
        if (!isClosed()) {
          final ApmErrorImpl event = new ApmErrorImpl(trace, getRecordId(), t, message, caught, tags);
          session.addEvent(event);
        } else {
          ApmTraceImpl.logApmException(
              getTraceParent(),
              new SdkException("This span is already closed (" + getId() + ")"));
        }
        return (EventType) this;
      }
    }
    return (EventType) this;
  }
  
  @Override
  public EventType log_trace(final Object tag, final String format) {
    return log(LogLevel.TRACE, tag, format);
  }
  
  @Override
  public EventType log_info(final Object tag, final String format) {
    return log(LogLevel.INFO, tag, format);
  }
  
  @Override
  public EventType log_debug(final Object tag, final String format) {
    return log(LogLevel.DEBUG, tag, format);
  }
  
  @Override
  public EventType log_warn(final Object tag, final String format) {
    return log(LogLevel.WARN, tag, format);
  }
  
  @Override
  public EventType log_error(final Object tag, final String format) {
    return log(LogLevel.ERROR, tag, format);
  }
  
  
  @Override
  public EventType log(
      final LogLevel level,
      final Object tag,
      final String format) {
    if (!isClosed()) {
      if (isLoggable(level)) {
        final StackTraceElement[] stackTrace;
        // The full stack goes on the log event only if TRACE is also loggable; otherwise null is
        // passed.
        if (isLoggable(LogLevel.TRACE)) {
          stackTrace = Thread.currentThread().getStackTrace();
        } else {
          stackTrace = null;
        }
        final ApmLogImpl event = new ApmLogImpl(
            trace,
            ApmEventType.LOG,
            getRecordId(),
            tag,
            format,
            stackTrace);
        session.addEvent(event);
      }
    } else {
      ApmTraceImpl.logApmException(
          getTraceParent(),
          new SdkException("This span is already closed (" + getId() + ")"));
    }
    return (EventType) this;
  }
  
  
  @Override
  public boolean isLoggable(final @NonNull LogLevel level) {
    return trace.isLoggable(level);
  }
  
  @Override
  public String getTraceParent() {
    return trace.getTraceParent(getRecordId());
  }
  
  @NonNull
  List<ApmChildSpanImpl> getChildren() {
    return children;
  }
  
  /**
   * Each child's subtree is checked before the child itself, so any open descendant makes the
   * result false. For example, with force false, an open child A holding an open grandchild B
   * returns false and closes nothing. With force true, every descendant is force-closed bottom-up
   * and the result becomes true once all of them report closed.
   */
  protected boolean checkAndCloseChildren(final boolean force) {
    boolean allClosed = true;
    synchronized (children) {
      for (ApmChildSpanImpl child : children) {
        if (!child.checkAndCloseChildren(force)) {
          allClosed = false;
        }
        if (force) {
          child.forceClose();
        }
        if (!child.closed) {
          allClosed = false;
        }
      }
    }
    return allClosed;
  }
  
  /**
   * Spans always report themselves as sampled; the decision to record is made per trace through
   * its log level.
   */
  @Override
  public boolean isSampled() {
    return true;
  }
}
