/*
 * evaluate maps two flags to a constant, e.g. (true, false) gives A and (false, true) gives B.
 */
package com.misarel.mx.java;

/**
 * Which of two flags are set: NEITHER, only A, only B, or both (AB).
 */
public enum BoolComparison
{
    NEITHER,
    A,
    B,
    AB;

    public static BoolComparison evaluate(boolean a, boolean b)
    {
        return a ? (b ? AB : A) : (b ? B : NEITHER);
    }
}
