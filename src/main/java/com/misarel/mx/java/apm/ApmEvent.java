package com.misarel.mx.java.apm;

/**
 * An event that belongs to an APM trace.
 */
public interface ApmEvent<T extends Event<T>> extends Event<T>
{
}
