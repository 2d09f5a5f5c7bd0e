/*
 * Provides an ApmSpan that records nothing. Every tagging, logging and error method returns the
 * same instance, so call chains keep working. Each close, success and failure method is empty, and
 * every query reports an inactive span. Code that needs a span can be given this object in place
 * of a real one, and addSpan still hands back a fresh child span object on each call.
 */
package com.misarel.sdk.core.events;

import androidx.annotation.NonNull;

import com.misarel.mx.java.apm.ApmChildSpan;
import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.apm.ApmSpanType;
import com.misarel.mx.java.apm.ApmTag;
import com.misarel.mx.java.apm.EventTag;
import com.misarel.mx.java.apm.LogLevel;

/**
 * EventType is the caller's own span type; the unchecked (EventType) casts below rely on erasure,
 * so each fluent method simply returns this same object.
 */
public class DummyApmSpanImpl<EventType extends ApmSpan<EventType>> implements ApmSpan<EventType>
{

    @Override
    public ApmChildSpan addSpan(final ApmSpanType spanType, final String name)
    {
        // A new child object is created on every call and no reference to it is kept, so nothing
        // links the children to this span.
        return new DummyApmChildSpanImpl();
    }

    @Override
    public ApmChildSpan addSpan(final String name)
    {
        return new DummyApmChildSpanImpl();
    }

    @Override
    public EventType addError(final Throwable throwable, final String message, final boolean handled, final EventTag... tags)
    {
        // The throwable, message, handled flag and tags are all ignored.
        return (EventType) this;
    }

    @Override
    public EventType addError(final Throwable throwable, final String message, final EventTag... tags)
    {
        return (EventType) this;
    }

    @Override
    public EventType addError(final Throwable throwable, final EventTag... tags)
    {
        return (EventType) this;
    }

    @Override
    public EventType log_debug(final Object logTag, final String message)
    {
        return (EventType) this;
    }

    @Override
    public EventType log_trace(final Object logTag, final String message)
    {
        return (EventType) this;
    }

    @Override
    public EventType log_info(final Object logTag, final String message)
    {
        return (EventType) this;
    }

    @Override
    public EventType log_warn(final Object logTag, final String message)
    {
        return (EventType) this;
    }

    @Override
    public EventType log_error(final Object logTag, final String message)
    {
        return (EventType) this;
    }

    @Override
    public EventType log(final LogLevel logLevel, final Object logTag, final String message)
    {
        return (EventType) this;
    }

    @Override
    public EventType addTag(final ApmTag key, final Object value)
    {
        return (EventType) this;
    }

    @Override
    public EventType addTag(final EventTag tag)
    {
        return (EventType) this;
    }

    @Override
    public EventType addTag(final String key, final Object value)
    {
        return (EventType) this;
    }

    @Override
    public EventType addTags(final EventTag... tags)
    {
        return (EventType) this;
    }

    /**
     * Does nothing: no result tag is kept and no duration is measured.
     */
    @Override
    public void close(final String result, final EventTag... tags)
    {

    }

    @Override
    public void close(final EventTag... tags)
    {

    }

    @Override
    public void failure(final String result, final EventTag... tags)
    {

    }

    @Override
    public void failure(final EventTag... tags)
    {

    }

    @Override
    public void success(final String result, final EventTag... tags)
    {

    }

    @Override
    public void success(final EventTag... tags)
    {

    }

    @Override
    public boolean isSampled()
    {
        // Returns false here, and in isLoggable for every level, whatever is passed.
        return false;
    }

    @Override
    public boolean isLoggable(@NonNull final LogLevel logLevel)
    {
        return false;
    }

    @Override
    public boolean isClosed()
    {
        // Stays false even after close, because close keeps no state.
        return false;
    }

    @Override
    public String getTraceParent()
    {
        // No trace context exists, so callers receive null rather than a traceparent string.
        return null;
    }
}
