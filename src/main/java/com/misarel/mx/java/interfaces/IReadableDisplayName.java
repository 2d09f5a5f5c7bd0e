/*
 * Read-only side of a display name; the setter is added in IDisplayName.
 */
package com.misarel.mx.java.interfaces;

/**
 * A display name: toString() gives it with its namespace, getValueOnly() without.
 */
public interface IReadableDisplayName
{
    String getValueOnly();
}
