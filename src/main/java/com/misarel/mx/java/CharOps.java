/*
 * Static char helpers: upper-casing through Character, and repetition built with a StringBuilder.
 */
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
        // A zero or negative count appends nothing.
        for (int i = 0; i < count; i++)
            target.append(c);
    }

    /** A String of c count times. */
    public static String repeat(char c, int count)
    {
        // For example, repeat('-', 3) gives "---".
        StringBuilder target = new StringBuilder();
        repeatInto(target, c, count);
        return target.toString();
    }
}
