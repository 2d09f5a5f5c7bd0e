/*
 * Whether a collection change added or removed elements.
 */
package com.misarel.mx.java;

public enum CollectionChangeType
{
    ADDITION,
    REMOVAL
}
