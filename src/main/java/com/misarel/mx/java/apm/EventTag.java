/*
 * Read-only access to one tag's key and value.
 */
package com.misarel.mx.java.apm;

/**
 * A key and value attached to an event or span.
 */
public interface EventTag
{
    String key();
    Object value();
}
