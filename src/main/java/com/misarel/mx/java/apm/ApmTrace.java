/*
 * Starts the top span of a trace and sets options that apply to the whole trace.
 */
package com.misarel.mx.java.apm;

/**
 * One trace: a transaction (top span) with its child spans.
 */
public interface ApmTrace
{
    ApmTopSpan startTransaction(ApmSpanType spanType, String name);
    ApmTopSpan startTransaction(Object serviceName, ApmSpanType spanType, String name);
    /**
     * Both option setters return the trace, so they can be chained before startTransaction.
     */
    ApmTrace allowOrphanSpans(boolean allow);
    ApmTrace allowSystemMarks(boolean allow);
    String getApmTraceId();
    boolean isLoggable(LogLevel level);
    void close();
}
