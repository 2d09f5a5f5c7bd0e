/*
 * Choices for a lookup that found nothing usable: throw, fall back, or yield null.
 */
package com.misarel.mx.java;

/**
 * What a lookup does when it has no non-null result.
 */
public enum NullResultPolicy
{
    THROW_EXCEPTION,
    ASSIGN_DEFAULT,
    ASSIGN_NULL,
    ASSIGN_DEFAULT_OTHERWISE_NULL
}
