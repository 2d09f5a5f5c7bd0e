/*
 * Adds a fluent setter to a readable display name, returning the concrete type for chaining.
 */
package com.misarel.mx.java.interfaces;

public interface IDisplayName<TSelf extends IDisplayName<TSelf>> extends IReadableDisplayName
{
    TSelf setValue(String fixed);
}
