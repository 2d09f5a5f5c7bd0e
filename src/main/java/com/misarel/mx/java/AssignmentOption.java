/*
 * Options that change how an assignment behaves; only one is defined.
 */
package com.misarel.mx.java;

public enum AssignmentOption
{
    /** The assignment fails when a value was already assigned. */
    ASSERT_WAS_UNASSIGNED
}
