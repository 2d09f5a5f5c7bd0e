/*
 * Declares a traced span that records errors, success or failure outcomes, child spans and leveled
 * log entries. Most recorders return SpanType so calls can chain on the concrete span type. The
 * static close helper lets callers end a span without checking it first.
 */
package com.misarel.mx.java.apm;

import androidx.annotation.NonNull;

public interface ApmSpan<SpanType extends ApmSpan<SpanType>> extends ApmEvent<ApmSpan<SpanType>> {

    /**
     * Does nothing for a null or already closed span, so it can run in a finally block even when
     * the span was never created.
     */
    static void close(ApmSpan<?> span) {
        if (span == null || span.isClosed())
            return;
        span.close();
    }

    SpanType addError(Throwable throwable, String culprit, boolean isHandled, EventTag... tags);

    SpanType addError(Throwable throwable, String culprit, EventTag... tags);

    SpanType addError(Throwable throwable, EventTag... tags);

    void failure(String message, EventTag... tags);

    void failure(EventTag... tags);

    void success(String message, EventTag... tags);

    void success(EventTag... tags);

    ApmChildSpan addSpan(String name);

    ApmChildSpan addSpan(ApmSpanType apmSpanType, String name);

    boolean isSampled();

    String getTraceParent();

    boolean isLoggable(@NonNull LogLevel level);

    SpanType log(LogLevel level, Object value, String message);

    SpanType log_trace(Object value, String message);

    SpanType log_debug(Object value, String message);

    SpanType log_error(Object value, String message);

    SpanType log_warn(Object value, String message);

    SpanType log_info(Object value, String message);
}
