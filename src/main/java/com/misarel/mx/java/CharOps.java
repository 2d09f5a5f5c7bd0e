package com.misarel.mx.java;

public final class CharOps
{
    private CharOps() {}

    public static char toUpperCase(char c)
    {
        return Character.toUpperCase(c);
    }

    /** Appends c count times to target. */
    public static void repeatInto(StringBuilder target, char c, int count)
    {
        for (int i = 0; i < count; i++)
            target.append(c);
    }
}
