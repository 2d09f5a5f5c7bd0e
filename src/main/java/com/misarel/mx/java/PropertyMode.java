/*
 * A two-way switch that tells a property whether null is accepted.
 */
package com.misarel.mx.java;

/**
 * Whether a property accepts null.
 */
public enum PropertyMode
{
    NULLABLE,
    NON_NULL
}
