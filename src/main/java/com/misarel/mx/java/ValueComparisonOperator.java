/*
 * Names the six comparisons, always applied with the left value first.
 */
package com.misarel.mx.java;

/**
 * A comparison between a left and a right value: a OP b.
 */
public enum ValueComparisonOperator
{
    LESS_THAN,
    LESS_OR_EQUAL_TO,
    EQUAL_TO,
    EQUAL_OR_GREATER_THAN,
    GREATER_THAN,
    NOT_EQUAL
}
