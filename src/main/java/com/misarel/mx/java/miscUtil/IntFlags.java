/*
 * Accumulates bit flags into an int by OR-ing, returning itself so calls chain; add(1).add(4)
 * gives 5.
 */
package com.misarel.mx.java.miscUtil;

public final class IntFlags
{
    private int value=0;

    public int getValue() {return value;}

    public IntFlags add(int flagValue)
    {
        this.value|=flagValue;
        return this;
    }

    public IntFlags addConditional(int flagValue,boolean isConditionTrue)
    {
        return (isConditionTrue? this.add(flagValue):this);
    }
}
