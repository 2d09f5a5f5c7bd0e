/*
 * One trace per transaction, plus a static registry of active traces that lets code without a span
 * reference reach the right trace. A trace takes its id from a valid incoming traceparent or
 * creates a new one. Only traces flagged for logging keep their thread and the current log level
 * and get a real top span; other traces hand out a dummy. The static helpers copy the registry
 * under its lock, then attach work to the deepest open span of a matching trace, or start a new
 * trace when none matches. A trace enters the registry in startTransaction and leaves it in close.
 */
package com.misarel.sdk.core.events;

import androidx.annotation.NonNull;

import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.apm.ApmSpanType;
import com.misarel.mx.java.apm.ApmTag;
import com.misarel.mx.java.apm.ApmTopSpan;
import com.misarel.mx.java.apm.ApmTrace;
import com.misarel.mx.java.apm.EventTag;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.javalib.exceptions.SdkRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ApmTraceImpl implements ApmTrace {
  
  private final ApmTraceId apmTraceId;
  /**
   * Set only for logging traces; only those ever join activeTraces, so registry entries always
   * have a thread and a top span.
   */
  private final Thread thread;
  LogLevel traceLogLevel;
  private boolean allowSystemMarks;
  private boolean allowOrphanSpans;
  private ApmTopSpanImpl topSpan;
  private DummyApmTopSpanImpl dummyTopSpan;
  private boolean closeRequest;
  private boolean closed;

  
  public ApmTraceImpl(final LogLevel logLevel, final String traceParent) {
    if (ApmTraceId.validate(traceParent)) {
      apmTraceId = new ApmTraceId(traceParent);
    } else {
      apmTraceId = new ApmTraceId(logLevel);
    }
    // A non-logging trace gets level OFF, so isLoggable rejects every level for its spans.
    if (apmTraceId.isLogging()) {
      thread = Thread.currentThread();
      traceLogLevel = LogLevel.currentLogLevel();
    } else {
      thread = null;
      traceLogLevel = LogLevel.OFF;
    }
    allowSystemMarks = true;
    allowOrphanSpans = true;

  }

  /**
   * Adds the mark to the top span of every active trace that still allows system marks.
   */
  public static void addMark(
      final String mark) {
    final List<ApmTraceImpl> traces;
    synchronized (activeTraces) {
      traces = new ArrayList<>(activeTraces);
    }
    for (ApmTraceImpl trace : traces) {
      if (trace.allowSystemMarks && trace.topSpan != null) {
        trace.topSpan.addMark(mark);
      }
    }
  }


  public static ApmSpan<?> addSpan(
      final LogLevel logLevel,
      final ApmSpanType spanType,
      final String name) {
    // Searches from the newest trace for one created on the calling thread that allows orphan
    // spans, and nests the new span under its deepest open span. For example, if this thread's
    // trace has top span T with an open child C, the new span becomes a child of C. When logLevel
    // is OFF, or nothing matches, a new trace and transaction are started under the application
    // id.
    if (!LogLevel.OFF.equals(logLevel)) {
      final List<ApmTraceImpl> traces;
      synchronized (activeTraces) {
        traces = new ArrayList<>(activeTraces);
      }
      for (int i = traces.size()-1; i >= 0; i-- ) {
        final ApmTraceImpl trace = traces.get(i);
        if (trace.allowOrphanSpans &&
            trace.thread.equals(Thread.currentThread())) {
          final ApmSpanImpl<?> openSpan = findLastOpenSpan(trace.topSpan);
          if (openSpan != null) {
            return openSpan.addSpan(spanType, name);
          }
        }
      }
    }
    final ApmTrace apmTrace = new ApmTraceImpl(logLevel, null);
    return apmTrace.startTransaction(
        Sdk.env().getAppInfo().getApplicationId(),
        spanType,
        name);
  }

  
  /**
   * Guarded by its own monitor. Entries are kept in insertion order, so the last entry is the
   * newest trace.
   */
  private final static List<ApmTraceImpl> activeTraces = new ArrayList<>();
  
  @Override
  public ApmTrace allowSystemMarks(final boolean allow) {
    this.allowSystemMarks = allow;
    return this;
  }


  @Override
  public ApmTrace allowOrphanSpans(final boolean allow) {
    this.allowOrphanSpans = allow;
    return this;
  }


  @Override
  public boolean isLoggable(final LogLevel level) {
    return traceLogLevel.isLoggable(level);
  }


  @Override
  public String getApmTraceId() {
    return apmTraceId.getId();
  }

  @Override
  public ApmTopSpan startTransaction(
      final ApmSpanType spanType,
      final String name) {
    return startTransaction(
        Sdk.env().getAppInfo().getApplicationId(),
        spanType,
        name);
  }

  @Override
  public ApmTopSpan startTransaction(
      final Object serviceName,
      final ApmSpanType spanType,
      final String name) {
    // Only the first call on a logging trace creates a real top span and registers the trace. A
    // later call logs an error and returns the shared dummy. A non-logging trace returns the dummy
    // silently.
    if (topSpan == null) {
      if (apmTraceId.isLogging()) {
        topSpan = new ApmTopSpanImpl(
            this,
            serviceName,
            apmTraceId.getParentId(),
            spanType.getTypeName(),
            name);
        apmTraceId.setParentId(topSpan.parentId);
        synchronized (activeTraces) {
          activeTraces.add(this);
        }
        return topSpan;
      }
    } else {
      if (closed) {
        logApmException(
            getTraceParent(),
            new SdkRuntimeException("This trace is already closed (transaction " + topSpan.getName() + ")"));
      } else {
        logApmException(
            getTraceParent(),
            new SdkRuntimeException("This trace is already active with transaction " + topSpan.getName()));
      }
    }
    if (dummyTopSpan == null) {
      dummyTopSpan = new DummyApmTopSpanImpl();
    }
    return dummyTopSpan;
  }

  @Override
  public void close() {
    // closed is set under the lock before the top span is force-closed, because closeAll calls
    // back into close, which must then return at once. The trace then leaves the registry.
    if (closed) {
      return;
    }
    synchronized (this) {
      if (closed) {
        return;
      }
      closed = true;
    }
    if (topSpan != null) {
      topSpan.closeAll(true);
    }
    synchronized (activeTraces) {
      activeTraces.remove(this);
    }
  }

  String getTraceParent() {
    return apmTraceId.getTraceParent();
  }

  String getTraceParent(final String parentId) {
    return apmTraceId.getTraceParent(parentId);
  }

  /**
   * Force-closes every active trace's top span, with the reason as its result and a failure tag,
   * then flushes the session cache.
   */
  public static void terminate(final String reason) {
    final List<ApmTraceImpl> apmTraces;
    synchronized (activeTraces) {
      apmTraces = new ArrayList<>(activeTraces);
    }
    for (ApmTraceImpl apmTrace : apmTraces) {
      apmTrace.topSpan.forceClose(reason, ApmTag.failure());
    }
    SessionImpl.flushCache();
  }
  
  boolean isSameTrace(String traceId) {
    return apmTraceId.equalsTrace(traceId);
  }

  public static void logApmException(final String traceParent, final Throwable throwable) {
    logApmException(LogLevel.ERROR, traceParent, null, throwable);
  }

  public static void logApmException(final Thread thread, final Throwable throwable) {
    logApmException(LogLevel.ERROR, null, thread, throwable);
  }
  
  public static void logFatalException(final Thread thread, final Throwable throwable) {
    logApmException(LogLevel.FATAL, null, thread, throwable);
  }

  private static void logApmException(
      final LogLevel logLevel,
      final String traceParent,
      final Thread thread,
      final Throwable throwable) {
    final List<ApmTraceImpl> apmTraces;
    synchronized (activeTraces) {
      apmTraces = new ArrayList<>(activeTraces);
    }
    // Newest trace first: a trace matches by its traceparent or by its thread, and the error goes
    // to its deepest open span. The error is marked uncaught only at FATAL level. When nothing
    // matches, a new "Exception Log" transaction carries the error.
    for (int i = apmTraces.size()-1; i >= 0; i--) {
      final ApmTraceImpl apmTrace = apmTraces.get(i);
      if (apmTrace.isSameTrace(traceParent) || apmTrace.thread.equals(thread)) {
        final ApmSpanImpl<?> lastOpenSpan = findLastOpenSpan(apmTrace.topSpan);
        if (lastOpenSpan != null) {
          lastOpenSpan.addError(throwable, null, !Objects.equals(logLevel, LogLevel.FATAL));
          return;
        }
      }
    }
    final ApmTrace newTrace = new ApmTraceImpl(logLevel, traceParent);
    final ApmTopSpan transaction = newTrace.startTransaction(
        Sdk.env().getAppInfo().getApplicationId(),
        ApmSpanType.EXCEPTION,
        "Exception Log");
    transaction.addError(throwable, null, !Objects.equals(logLevel, LogLevel.FATAL));
  }


  /**
   * Depth-first from the newest child, this returns the deepest open span on the most recent open
   * branch, else the span itself if it is open, else null. For example, for an open top T with an
   * open child A followed by a closed, childless B: B yields null, so A is searched and A is
   * returned.
   */
  private static ApmSpanImpl<?> findLastOpenSpan(@NonNull final ApmSpanImpl<?> span) {
    ApmSpanImpl<?> lastOpenSpan = null;
    synchronized (span.getChildren()) {
      for (int i = span.getChildren().size()-1; i >= 0; i--) {
        lastOpenSpan = findLastOpenSpan(span.getChildren().get(i));
        if (lastOpenSpan != null && !lastOpenSpan.isClosed()) {
          return lastOpenSpan;
        }
      }
      return span.isClosed() ? null : span;
    }
  }

  /**
   * Called after each child closes. It retries a deferred non-forced close of the top span, which
   * succeeds once the whole tree is closed.
   */
  void closeIfRequested() {
    if (closeRequest) {
      topSpan.closeAll(false);
    }
  }

  void setCloseRequest() {
    closeRequest = true;
  }

  public void failure() {
    if (topSpan != null) {
      topSpan.failure();
    }
  }
}
