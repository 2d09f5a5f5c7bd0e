/*
 * Extends a span with marks, forced closing and a service name.
 */
package com.misarel.mx.java.apm;

/**
 * The outermost span of a trace, its transaction.
 */
public interface ApmTopSpan extends ApmSpan<ApmTopSpan>
{
    ApmTopSpan addMark(String name);
    /**
     * Both addMark overloads return the span itself, so calls can be chained.
     */
    ApmTopSpan addMark(String name, Long nanos);
    void forceClose(EventTag... tags);
    void forceClose(String result, EventTag... tags);
    void setServiceName(Object name);
}
