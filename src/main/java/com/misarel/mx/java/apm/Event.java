/*
 * Tags build up on an event until one of the close overloads ends it.
 */
package com.misarel.mx.java.apm;

/**
 * A recorded event that collects tags until it is closed.
 */
public interface Event<T extends Event<T>>
{
    /**
     * T is the implementing type, so each addTag returns that type for chaining.
     */
    T addTag(ApmTag key, Object value);
    T addTag(EventTag tag);
    T addTag(String key, Object value);
    T addTags(EventTag... tags);

    boolean isClosed();
    void close(EventTag... tags);
    void close(String result, EventTag... tags);
}
