/*
 * The direction in which a chain of elements is walked.
 */
package com.misarel.mx.java;

/**
 * The order of a chain: FIRST_TO_LAST starts at its origin (a root cause), LAST_TO_FIRST at its
 * newest element.
 */
public enum SequenceOrder
{
    FIRST_TO_LAST,
    LAST_TO_FIRST
}
